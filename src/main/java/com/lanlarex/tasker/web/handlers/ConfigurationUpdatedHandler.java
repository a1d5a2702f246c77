/*
 * Calls Config.init for each config.updated message, ignoring its content; anything init throws
 * passes out of handleCommand.
 */
package com.lanlarex.tasker.web.handlers;

import com.lanlarex.janoslib.messagepump.MessagePumpCommandHandler;
import com.lanlarex.tasker.Config;

import java.util.Json;

/**
 * config.updated: reads the settings again.
 */
public class ConfigurationUpdatedHandler implements MessagePumpCommandHandler
{
	@Override
	public void handleCommand(Json message) throws Exception
	{
		Config.init();
	}
}
