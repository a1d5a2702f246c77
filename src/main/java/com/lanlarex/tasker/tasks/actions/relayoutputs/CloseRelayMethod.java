package com.lanlarex.tasker.tasks.actions.relayoutputs;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.system.JANOS;

import java.util.Json;

/**
 * Task action that closes the relay "Channel", counted from 1.
 */
public class CloseRelayMethod extends Action {
	public CloseRelayMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		try {
			// Params are read on each run, so a scope variable may supply them.
			int channel = getIntParam("Channel", taskRuntime);
			if (Integer.MIN_VALUE == channel) {
				throw new RuntimeException("No relay Channel was given");
			}
			JANOS.setOutputRelay(channel - 1, true);
		} catch (Exception e) {
			throw new Exception("Error executing Close Relay").initCause(e);
		}
	}
}
