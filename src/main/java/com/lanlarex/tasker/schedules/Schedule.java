/*
 * Represents one configured schedule that runs a named task when one of its rules comes due. The
 * constructor reads Name, GUID and Params. When Enabled is true, it also reads TaskName, builds
 * rules through ScheduleRuleFactory, and registers itself with the workspace file so that unload
 * can later mark it and drop it from ScheduleCollection. ScheduleMonitor polls getScheduleRules
 * and calls execute, which runs the task on its own thread.
 */
package com.lanlarex.tasker.schedules;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.Unloadable;
import com.lanlarex.tasker.schedules.rules.OnBootRule;
import com.lanlarex.tasker.schedules.rules.ScheduleRuleBase;
import com.lanlarex.tasker.schedules.rules.ScheduleRuleFactory;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskCollection;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.lanlarex.tasker.workspaces.WorkspaceFile;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.util.ArrayList;
import java.util.Json;

public class Schedule implements Unloadable {
	public static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(Application.getAppName() + "_schedules.log"));
	private final Json _json;
	private final WorkspaceFile _parentWorkspaceFile;
	private Json _paramsJson;

	public String Name;
	public String GUID;
	public String TaskName;
	private ArrayList<ScheduleRuleBase> _scheduleRules = new ArrayList<ScheduleRuleBase>();
	private boolean _isUnloaded = false;

	public Schedule(Json json, WorkspaceFile parentWorkspaceFile) {
		_json = json;
		_parentWorkspaceFile = parentWorkspaceFile;

		try {
			LOG.info("loading Schedule from " + json);
			Name = json.getString("Name");
			GUID = json.getString("GUID");
			_paramsJson = (Json) _json.get("Params");

			boolean enabled = _paramsJson.getBoolean("Enabled");

			// A disabled schedule returns here with no rules and no TaskName and is not registered
			// for unload.
			if (false == enabled) {
				LOG.info(String.format("%s (%s) is not enabled", Name, GUID));
				return;
			}

			TaskName = _paramsJson.getString("TaskName");

			LOG.info(String.format("schedule %s (%s) will execute %s", Name, GUID, TaskName));

			loadRules();

			parentWorkspaceFile.addUnloadable(this);
		} catch (Throwable ex) {
			Throwable throwable = new Exception("unable to load " + Name).initCause(ex);
			LOG.error(throwable);
			ErrorMessage message = new ErrorMessage(throwable);
			MessagePumpEngine.postMessage(message.build());
		}
	}

	@Override
	public void unload() {
		// The monitor iterates a copy of the collection, so this flag is what stops a schedule
		// removed mid-pass from firing.
		_isUnloaded = true;
		ScheduleCollection.remove(this);
	}

	private void loadRules() {
		ScheduleRuleBase scheduleBase;
		Json[] rulesJsonArray = (Json[]) _paramsJson.get("Rules");

		if (null != rulesJsonArray) {
			for (Json ruleJson : rulesJsonArray) {
				System.out.println("ruleJson: " + ruleJson);
				scheduleBase = ScheduleRuleFactory.getRule(this, ruleJson);
				System.out.println("scheduleBase = " + scheduleBase);

				// An on-boot rule fires once right away when the workspace was loaded at boot and
				// is not kept. Every other rule object the factory returns, even null, is kept for
				// the monitor, which skips nulls.
				if (scheduleBase instanceof OnBootRule && _parentWorkspaceFile.wasLoadedOnBoot()) {
					execute();
				} else {
					_scheduleRules.add(scheduleBase);
				}
			}
		}
	}

	public ArrayList<ScheduleRuleBase> getScheduleRules() {
		return _scheduleRules;
	}

	public void execute() {
		String threadName = String.format("%s execute %s", Name, TaskName);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The task is looked up by name each time the schedule runs, and a name with
					// no matching task is skipped without any error.
					Task task = TaskCollection.GLOBAL.getByTaskName(TaskName);

					if (null != task) {
						task.execute(String.format("Schedule: %s", Name));
					}
				} catch (Throwable ex) {
					AppLog.error(ex);
					ErrorMessage message = new ErrorMessage(ex);
					MessagePumpEngine.postMessage(message.build());
				}
			}
		}, threadName).start();
	}

	boolean isUnloaded() { return _isUnloaded; }
}
