/*
 * Posts the Data parameter, after scope replacement, to the Url parameter, which is used as
 * stored. Prints the request, the response body and the elapsed time in milliseconds.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.http.HttpPostRequest;
import com.dallelor.janoslib.http.HttpResponse;
import com.dallelor.janoslib.http.HttpURL;

import java.util.Json;

public class HTTPPostMethod extends Action
{
	public HTTPPostMethod(Task parentTask, Json json)
	{
		super(parentTask, json);
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable
	{
		long start = System.currentTimeMillis();
		HttpPostRequest httpPostRequest = null;
		try
		{
			String urlString = _paramsJson.getString("Url");
			String data = _paramsJson.getString("Data");
			data = TextReplacer.replace(data, taskRuntime.Scope);
			HttpURL url = new HttpURL(urlString);
			httpPostRequest = new HttpPostRequest(url);
			// getBytes encodes the body with the platform default charset.
			httpPostRequest.setData(data.getBytes());
			System.out.println("httpResponse: " + httpPostRequest.toString());
			HttpResponse httpResponse = httpPostRequest.sendRequest();
			httpResponse.processResponse();
			String response = httpResponse.getData();
			System.out.println("httpResponse: " + response);
		}
		catch (Exception ex)
		{
			throw new Exception("Error executing HTTP Post").initCause(ex);
		}
		finally
		{
			// Close runs on both success and failure, and its own errors are dropped so they
			// cannot hide the original exception.
			if (null != httpPostRequest) try
			{
				httpPostRequest.close();
			}
			catch (Exception ex)
			{
			}
		}
		// Reached only after a successful request, because the catch rethrows, so a failed post
		// prints no elapsed time.
		long elapsed = System.currentTimeMillis() - start;
		System.out.println("elapsed = " + elapsed);
	}
}
