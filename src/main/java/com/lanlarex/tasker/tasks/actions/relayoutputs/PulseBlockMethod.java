package com.lanlarex.tasker.tasks.actions.relayoutputs;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.system.JANOS;

import java.util.Json;

/**
 * Task action that closes the relays of "Mask" (bit 0 is relay 1), waits "Duration" seconds and
 * opens them again.
 */
public class PulseBlockMethod extends Action {
	public PulseBlockMethod(Task parentTask, Json json)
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
			double duration = getDoubleParam("Duration", taskRuntime);
			if (Double.MIN_VALUE == duration) {
				throw new RuntimeException("No pulse Duration was given");
			}
			setRelays(mask, true);
			try {
				// A cancel interrupts this thread, which ends the wait at once.
				Thread.sleep((long) (duration * 1000));
			} finally {
				// The relays are opened also when the wait is cut short.
				setRelays(mask, false);
			}
		} catch (Exception e) {
			throw new Exception("Error executing Pulse Block").initCause(e);
		}
	}

	private static void setRelays(int mask, boolean closed) {
		for (int i = 0; i < JANOS.getOutputCount(); i++) {
			if (0 != ((mask >> i) & 1)) {
				JANOS.setOutputRelay(i, closed);
			}
		}
	}
}
