package com.lanlarex.tasker.web.messages;

import com.lanlarex.janoslib.messagepump.ApplicationSystemMsg;
import com.dallelor.janoslib.system.Application;

/**
 * Tells listeners that the application is exiting.
 */
public class DeathMessage extends ApplicationSystemMsg
{
	public DeathMessage()
	{
		super(2010, "death");
		put("Name", Application.getAppName());
	}
}
