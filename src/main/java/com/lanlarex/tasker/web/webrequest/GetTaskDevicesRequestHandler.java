package com.lanlarex.tasker.web.webrequest;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskCollection;
import com.dallelor.janoslib.http.server.WebHandler;

import java.util.ArrayList;
import java.util.Json;
import java.util.Map;

/**
 * /gettaskdevices: answers a JSON array of the loaded tasks, each with its name, workspace and
 * the device actions it holds.
 */
public class GetTaskDevicesRequestHandler implements WebHandler
{
	@Override
	public String handleRequest(Map<String, String> parameters) throws Exception
	{
		ArrayList<Json> tasksJson = new ArrayList<>();
		for (Task task : TaskCollection.GLOBAL.getTasks().values())
		{
			Json taskJson = GetLoadedTasksRequestHandler.getTaskJson(task);
			taskJson.put("DeviceActions", task.getDeviceActionJsonList().toArray(new Json[0]));
			tasksJson.add(taskJson);
		}
		return GetLoadedTasksRequestHandler.toJsonText(tasksJson.toArray(new Json[0]));
	}
}
