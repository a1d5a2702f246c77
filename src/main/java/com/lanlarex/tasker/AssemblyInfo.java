package com.lanlarex.tasker;

import com.dallelor.janoslib.system.ApplicationInfo;

/**
 * The application's name and version, given to Application.init.
 */
public class AssemblyInfo implements ApplicationInfo
{
	@Override
	public String getName()
	{
		return "Tasker";
	}

	@Override
	public String getVersion()
	{
		return "5.2";
	}
}
