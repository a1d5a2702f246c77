package com.lanlarex.tasker.tasks.actions.relayoutputs;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.system.JANOS;

import java.util.Json;

/**
 * Task action that sets each relay of "Mask" to its bit of "States" (bit 0 is relay 1; a set bit
 * closes it).
 */
public class SetBlockMethod extends Action {
	public SetBlockMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		try {
			// Bit 0 of the mask is relay 1; "0x.." is allowed.
			int mask = getIntParam("Mask", taskRuntime);
			if (Integer.MIN_VALUE == mask) {
				throw new RuntimeException("No relay Mask was given");
			}
			int states = getIntParam("States", taskRuntime);
			if (Integer.MIN_VALUE == states) {
				throw new RuntimeException("No relay States were given");
			}
			for (int i = 0; i < JANOS.getOutputCount(); i++) {
				if (0 != ((mask >> i) & 1)) {
					JANOS.setOutputRelay(i, 0 != ((states >> i) & 1));
				}
			}
		} catch (Exception e) {
			throw new Exception("Error executing Set Block").initCause(e);
		}
	}
}
