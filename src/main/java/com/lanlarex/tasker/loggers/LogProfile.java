package com.lanlarex.tasker.loggers;

import java.util.Json;

/**
 * One logger configured in the workspace.
 */
public class LogProfile {

	public final String Name;

	public LogProfile(Json json) {
		Name = json.getString("Name");
	}

}
