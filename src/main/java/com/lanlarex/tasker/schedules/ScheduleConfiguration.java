/*
 * Turns a workspace's JSON schedule definitions into Schedule objects and adds each one to the
 * global ScheduleCollection, after logging every definition.
 */
package com.lanlarex.tasker.schedules;

import com.lanlarex.tasker.tasks.TaskCollection;
import com.lanlarex.tasker.workspaces.WorkspaceFile;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.util.Json;

public class ScheduleConfiguration {
	private static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(Application.getAppName() + "_schedules.log"));
	private final WorkspaceFile _workspaceConfigurationFile;
	private final TaskCollection _taskCollection = new TaskCollection();

	public ScheduleConfiguration(WorkspaceFile workspaceConfigurationFile) {
		_workspaceConfigurationFile = workspaceConfigurationFile;
	}

	public void loadConfiguration(Json[] scheduleListJsonArray) throws Throwable {
		if (null != scheduleListJsonArray && 0 != scheduleListJsonArray.length) {
			for (Json scheduleJson : scheduleListJsonArray)
				LOG.info("scheduleJson: " + scheduleJson);

			// Entries are appended without clearing the collection. Each Schedule is added even
			// when disabled or when its constructor hit an error; a disabled one has no rules, so
			// the monitor never fires it.
			for (Json scheduleJson : scheduleListJsonArray) {
				Schedule schedule = new Schedule(scheduleJson, _workspaceConfigurationFile);
				ScheduleCollection.put(schedule);
			}
		}
	}
}
