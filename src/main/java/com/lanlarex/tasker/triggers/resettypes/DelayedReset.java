/*
 * Resets a trigger once a fixed delay has passed since it last fired, checked by polling.
 */
package com.lanlarex.tasker.triggers.resettypes;

import com.lanlarex.tasker.triggers.Reset;
import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.util.Json;

public class DelayedReset extends Reset {
    private final Json _paramsJson;
    private final long _delayTimeMillis;
	
	public DelayedReset(Json resetJson) {
		_paramsJson = (Json) resetJson.get("Params");
		
		double seconds = _paramsJson.getDouble("DelayTime");
		
		// The cast truncates toward zero, so 1.5 s gives 1500 ms.
		_delayTimeMillis = (long) (seconds * 1000);
	}
	
	@Override
	public void setWorkspaceConfigurationFile(WorkspaceFile workspaceConfigurationFile) {
		super.setWorkspaceConfigurationFile(workspaceConfigurationFile);
	}

	@Override
	public void checkForReset() throws Throwable {
		if (!_trigger.isTriggered()) {
			return;
		}

		// Example: a last trigger at 10000 ms with a 1500 ms delay resets on the first check at or
		// after 11500 ms.
		long expireTime = _trigger.getLastTriggerTime() + _delayTimeMillis;
		
		if (System.currentTimeMillis() >= expireTime) {
			resetTrigger();
		}
	}
}
