package com.lanlarex.tasker.tasks.actions.relayoutputs;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.system.JANOS;

import java.util.Json;

/**
 * Task action that closes the relay "Channel", waits "Duration" seconds and opens it again.
 */
public class PulseRelayMethod extends Action {
	public PulseRelayMethod(Task parentTask, Json json)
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
			double duration = getDoubleParam("Duration", taskRuntime);
			if (Double.MIN_VALUE == duration) {
				throw new RuntimeException("No pulse Duration was given");
			}
			JANOS.setOutputRelay(channel - 1, true);
			try {
				// A cancel interrupts this thread, which ends the wait at once.
				Thread.sleep((long) (duration * 1000));
			} finally {
				// The relay is opened also when the wait is cut short.
				JANOS.setOutputRelay(channel - 1, false);
			}
		} catch (Exception e) {
			throw new Exception("Error executing Pulse Relay").initCause(e);
		}
	}
}
