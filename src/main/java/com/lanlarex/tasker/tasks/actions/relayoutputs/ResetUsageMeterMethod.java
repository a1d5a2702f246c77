package com.lanlarex.tasker.tasks.actions.relayoutputs;

import com.dallelor.janoslib.system.UnitConfig;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.system.JANOS;

import java.util.Json;

/**
 * Task action that sets the usage meter of the relay "Channel", counted from 1, back to zero.
 */
public class ResetUsageMeterMethod extends Action {
	public ResetUsageMeterMethod(Task parentTask, Json json)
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
			// Relay meters follow the input meters, as RelayOutputObject reads them.
			JANOS.resetUsageMeter(UnitConfig.getInputCount() + channel - 1);
		} catch (Exception e) {
			throw new Exception("Error executing Reset Usage Meter").initCause(e);
		}
	}
}
