/*
 * Forces a device reboot by running "reboot -f" through a ConsoleProcess and waiting on
 * waitPrompt. Before starting the command it writes an application log line and a system log
 * entry. Any failure is wrapped in an IOException and rethrown.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.ConsoleProcess;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.util.Json;

public class RebootMethod extends Action {
	public RebootMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		try {
            String command = "reboot -f";

            AppLog.info("Using the console to reboot");
			// Written before the command starts, so the request is recorded before the reboot is
			// issued.
			JANOS.syslog("Tasker requesting reboot");

            ConsoleProcess consoleProcess = new ConsoleProcess(command);
            consoleProcess.waitPrompt();
		} catch (Exception e) {
			throw new IOException("Error rebooting").initCause(e);
		}
	}
}
