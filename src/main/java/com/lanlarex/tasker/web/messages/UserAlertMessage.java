package com.lanlarex.tasker.web.messages;

import com.lanlarex.janoslib.messagepump.ApplicationSystemMsg;

/**
 * An alert a task raises for the user.
 */
public class UserAlertMessage extends ApplicationSystemMsg
{
	public UserAlertMessage(String alert)
	{
		super(2010, "user.alert");
		put("Alert", alert);
	}
}
