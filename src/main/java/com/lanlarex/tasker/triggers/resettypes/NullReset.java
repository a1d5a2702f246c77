package com.lanlarex.tasker.triggers.resettypes;

import com.lanlarex.tasker.triggers.Reset;

/**
 * Resets its trigger at the next monitor pass after it has fired.
 */
public class NullReset extends Reset {

	@Override
	public void checkForReset() throws Throwable {
		if (_trigger.isTriggered()) {
			resetTrigger();
		}
	}
}
