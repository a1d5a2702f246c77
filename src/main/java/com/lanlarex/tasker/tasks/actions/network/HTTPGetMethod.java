/*
 * Sends an HTTP GET to the Url parameter after scope replacement and prints the request and the
 * response body to standard output. The request is closed in the finally block whether or not the
 * call succeeded, and errors from close are ignored. Any failure is rethrown wrapped, with its
 * cause.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.http.HttpGetRequest;
import com.dallelor.janoslib.http.HttpResponse;
import com.dallelor.janoslib.http.HttpURL;

import java.net.UnknownHostException;
import java.util.Json;

public class HTTPGetMethod extends Action
{

	public HTTPGetMethod(Task parentTask, Json json)
	{
		super(parentTask, json);
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable
	{
		// Declared outside the try so the finally block can close it. It stays null if URL parsing
		// fails, and then nothing is closed.
		HttpGetRequest httpGetRequest = null;
		try
		{
			String urlString = _paramsJson.getString("Url");
			urlString = TextReplacer.replace(urlString, taskRuntime.Scope);
			HttpURL url = new HttpURL(urlString);
			httpGetRequest = new HttpGetRequest(url);
			System.out.println("httpRequest: " + httpGetRequest.toString());
			HttpResponse httpResponse = httpGetRequest.sendRequest();
			httpResponse.processResponse();
			String response = httpResponse.getData();
			System.out.println("httpResponse: " + response);
		}
		catch (UnknownHostException ex)
		{
			throw new Exception("Error executing HTTP Get").initCause(ex);
		}
		catch (Exception ex)
		{
			throw new Exception("Error executing HTTP Get").initCause(ex);
		}
		finally
		{
			if (null != httpGetRequest) try
			{
				httpGetRequest.close();
			}
			catch (Exception ex)
			{
			}
		}
	}
}
