/*
 * Keeps the workspace's set of log profiles and rebuilds it from a JSON array of logger
 * definitions. loadConfiguration first writes every entry to this class's own log file, then
 * clears the collection, then adds one LogProfile per entry keyed by its Name.
 */
package com.lanlarex.tasker.loggers;

import com.lanlarex.tasker.workspaces.WorkspaceFile;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.util.Json;

public class LoggerConfiguration {
	private static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(Application.getAppName() + "_loggers.log"));
	private final WorkspaceFile _workspaceConfigurationFile;
	private final LogProfilesCollection _logProfilesCollection = new LogProfilesCollection();

	public LoggerConfiguration(WorkspaceFile workspaceConfigurationFile) {
		_workspaceConfigurationFile = workspaceConfigurationFile;
	}

	public LogProfilesCollection getLogProfilesCollection() { return _logProfilesCollection; }

	public void loadConfiguration(Json[] loggerListJsonArray) throws Throwable {
		// A null or empty array leaves the previously loaded profiles in place instead of clearing
		// them.
		if (null != loggerListJsonArray && 0 != loggerListJsonArray.length) {
			for (Json loggerJson : loggerListJsonArray)
				LOG.info("loggerJson: " + loggerJson);

			_logProfilesCollection.clear();

			for (Json loggerJson : loggerListJsonArray) {
				LogProfile logProfile = new LogProfile(loggerJson);
				_logProfilesCollection.put(logProfile.Name, logProfile);
			}
		}
	}
}
