package com.lanlarex.tasker.web.messages;

import com.lanlarex.janoslib.messagepump.ApplicationSystemMsg;
import com.dallelor.janoslib.system.Application;

/**
 * Tells listeners that the application runs: its name and version.
 */
public class AnnounceMessage extends ApplicationSystemMsg
{
	public AnnounceMessage()
	{
		super(2010, "announce");
		put("Name", Application.getAppName());
		put("Version", Application.getVersion());
	}
}
