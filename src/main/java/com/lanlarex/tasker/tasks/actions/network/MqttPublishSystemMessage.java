/*
 * Wraps an MQTT publish request as an application system message that holds the given Topic and
 * Payload entries.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.janoslib.messagepump.ApplicationSystemMsg;

public class MqttPublishSystemMessage extends ApplicationSystemMsg
{
	public MqttPublishSystemMessage(String topic, Object payload)
	{
		// 1600 is the MQTT publish system message type
		super(1600, ("publish"));
		super.put("Topic", topic);
		super.put("Payload", payload);
		type = 1600;
	}
}
