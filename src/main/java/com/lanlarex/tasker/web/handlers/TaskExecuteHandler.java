package com.lanlarex.tasker.web.handlers;

import com.lanlarex.janoslib.messagepump.MessagePumpCommandHandler;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskCollection;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;

import java.util.Json;

/**
 * task.execute: runs the task named by TaskName on its own thread, so the pump is not held up.
 * An unknown task or a failure is posted as an error message.
 */
public class TaskExecuteHandler implements MessagePumpCommandHandler
{
	@Override
	public void handleCommand(Json message) throws Exception
	{
		final String taskName = message.getString("TaskName");
		final Task task = TaskCollection.GLOBAL.getByTaskName(taskName);

		if (null == task)
		{
			MessagePumpEngine.postMessage(new ErrorMessage("unknown task: " + taskName).build());
			return;
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task.execute("Message Pump");
				}
				catch (Throwable ex)
				{
					AppLog.error(ex);
					MessagePumpEngine.postMessage(new ErrorMessage(ex).build());
				}
			}
		}, "task.execute " + taskName).start();
	}
}
