package com.lanlarex.tasker.web.webrequest;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskCollection;
import com.dallelor.janoslib.http.server.WebHandler;

import java.util.ArrayList;
import java.util.Json;
import java.util.Map;

/**
 * /getloadedtasks: answers a JSON array of the loaded tasks, each with its name and workspace.
 */
public class GetLoadedTasksRequestHandler implements WebHandler
{
	@Override
	public String handleRequest(Map<String, String> parameters) throws Exception
	{
		return toJsonText(getLoadedTasksJson());
	}

	/**
	 * Also the content of the tasks message that answers tasks.get.
	 */
	public static Json[] getLoadedTasksJson()
	{
		ArrayList<Json> tasksJson = new ArrayList<>();
		for (Task task : TaskCollection.GLOBAL.getTasks().values())
		{
			tasksJson.add(getTaskJson(task));
		}
		return tasksJson.toArray(new Json[0]);
	}

	static Json getTaskJson(Task task)
	{
		Json taskJson = new Json();
		taskJson.put("Name", task.Name);
		taskJson.put("Workspace", task.getParentWorkspaceName());
		return taskJson;
	}

	static String toJsonText(Json[] jsonArray)
	{
		StringBuilder text = new StringBuilder("[");
		for (Json json : jsonArray)
		{
			text.append(1 == text.length() ? "" : ",").append(json.toString());
		}
		return text.append("]").toString();
	}
}
