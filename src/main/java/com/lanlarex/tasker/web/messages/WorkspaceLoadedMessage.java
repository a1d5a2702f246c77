package com.lanlarex.tasker.web.messages;

import com.lanlarex.janoslib.messagepump.ApplicationSystemMsg;

/**
 * A workspace has loaded, and how many seconds that took.
 */
public class WorkspaceLoadedMessage extends ApplicationSystemMsg
{
	public WorkspaceLoadedMessage(String workspaceName, double loadSeconds)
	{
		super(2010, "workspace.loaded");
		put("Workspace", workspaceName);
		put("LoadTime", loadSeconds);
	}
}
