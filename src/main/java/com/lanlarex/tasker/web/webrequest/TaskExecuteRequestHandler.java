package com.lanlarex.tasker.web.webrequest;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskCollection;
import com.dallelor.janoslib.http.server.WebHandler;

import java.util.Map;

/**
 * /executetask?taskname=name: runs the task and answers its result. An unknown task, or a task
 * that fails, is answered as an error.
 */
public class TaskExecuteRequestHandler implements WebHandler
{
	@Override
	public String handleRequest(Map<String, String> parameters) throws Exception
	{
		String taskName = parameters.get("taskname");
		Task task = TaskCollection.GLOBAL.getByTaskName(taskName);

		if (null == task)
		{
			throw new Exception("unknown task: " + taskName);
		}

		try
		{
			return String.valueOf(task.execute("Web Request"));
		}
		catch (Throwable ex)
		{
			throw new Exception(ex.getMessage(), ex);
		}
	}
}
