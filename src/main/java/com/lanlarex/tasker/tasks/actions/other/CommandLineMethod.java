/*
 * Runs a console command taken from the "Command" parameter. The text is read once at
 * construction; each execute starts a ConsoleProcess with it and waits on waitPrompt before
 * returning, and any failure is wrapped in an IOException and rethrown.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.ConsoleProcess;

import java.io.IOException;
import java.util.Json;

public class CommandLineMethod extends Action {
	public CommandLineMethod(Task parentTask, Json json)
	{
        super(parentTask, json);

		//noinspection ConstantConditions
		_command = _paramsJson.getString("Command");
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		try {
		    AppLog.info("Using the console to execute: " + _command);
	        // The command is passed exactly as configured; no scope values are substituted into
	        // it.
	        ConsoleProcess consoleProcess = new ConsoleProcess(_command);
	        consoleProcess.waitPrompt();
		} catch (Exception e) {
			throw new IOException("Error rebooting").initCause(e);
		}
	}
	
	/**
	 * Fixed at construction, so every run uses the same command.
	 */
	final private String _command;
}
