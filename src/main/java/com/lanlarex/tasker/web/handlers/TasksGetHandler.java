/*
 * Answers tasks.get by posting a tasks message built on demand. Its Tasks field is the same array
 * of name and workspace entries that the /getloadedtasks web request returns, and the request's
 * own content is not read.
 */
package com.lanlarex.tasker.web.handlers;

import com.lanlarex.janoslib.messagepump.ApplicationSystemMsg;
import com.lanlarex.janoslib.messagepump.MessagePumpCommandHandler;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.web.webrequest.GetLoadedTasksRequestHandler;

import java.util.Json;

/**
 * tasks.get: answers with a tasks message listing each loaded task's name and workspace.
 */
public class TasksGetHandler implements MessagePumpCommandHandler
{
	@Override
	public void handleCommand(Json message) throws Exception
	{
		// 2010 is the same first argument that every message class here passes to
		// ApplicationSystemMsg.
		ApplicationSystemMsg tasksMessage = new ApplicationSystemMsg(2010, "tasks");
		tasksMessage.put("Tasks", GetLoadedTasksRequestHandler.getLoadedTasksJson());
		MessagePumpEngine.postMessage(tasksMessage.build());
	}
}
