package com.lanlarex.tasker.web.messages;

import com.lanlarex.janoslib.messagepump.ApplicationSystemMsg;

/**
 * A line of progress, such as a task starting or finishing.
 */
public class StatusUpdateMessage extends ApplicationSystemMsg
{
	public StatusUpdateMessage(String status)
	{
		super(2010, "status.update");
		put("Status", status);
	}
}
