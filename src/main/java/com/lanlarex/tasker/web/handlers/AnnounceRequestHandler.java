/*
 * Answers each announce request by posting a newly built announce message with the application's
 * name and version; the request's own content is not read.
 */
package com.lanlarex.tasker.web.handlers;

import com.lanlarex.janoslib.messagepump.MessagePumpCommandHandler;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.web.messages.AnnounceMessage;

import java.util.Json;

/**
 * announce.request: answers with an announce message.
 */
public class AnnounceRequestHandler implements MessagePumpCommandHandler
{
	@Override
	public void handleCommand(Json message) throws Exception
	{
		MessagePumpEngine.postMessage(new AnnounceMessage().build());
	}
}
