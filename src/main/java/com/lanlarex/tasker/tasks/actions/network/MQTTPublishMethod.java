/*
 * Publishes to MQTT indirectly. The Payload parameter gets scope replacement and the Topic is used
 * as stored. Both are wrapped in an MqttPublishSystemMessage and posted to the message pump rather
 * than sent from here.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.http.HttpPostRequest;
import com.dallelor.system.SystemMsg;

import java.util.Json;

public class MQTTPublishMethod extends Action
{
	public MQTTPublishMethod(Task parentTask, Json json)
	{
		super(parentTask, json);
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable
	{
		HttpPostRequest httpPostRequest = null;
		try
		{
			String topicName = _paramsJson.getString("Topic");
			String payload = _paramsJson.getString("Payload");
			payload = TextReplacer.replace(payload, taskRuntime.Scope);
			// String.valueOf turns a null payload into the text "null" instead of failing.
			SystemMsg msg = new MqttPublishSystemMessage(topicName, String.valueOf(payload)).build();
			MessagePumpEngine.postMessage(msg);
		}
		catch (Exception ex)
		{
			throw new Exception("Error executing HTTP Post").initCause(ex);
		}
		finally
		{
			if (null != httpPostRequest) try
			{
				httpPostRequest.close();
			}
			catch (Exception ex)
			{
			}
		}
	}
}
