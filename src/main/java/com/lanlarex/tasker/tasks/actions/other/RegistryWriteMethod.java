/*
 * Writes a string value into the registry through JANOS.setRegistryString. The key name and value
 * are read from the parameters on each run and passed as they are. Failures are logged, posted as
 * an error message and rethrown as an IOException naming the key and value.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.util.Json;

public class RegistryWriteMethod extends Action {
	public RegistryWriteMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		// Both start empty so the error text can be built even if reading the parameters fails.
		String keyName = "";
		String keyValue = "";
		try {
			//noinspection ConstantConditions
			keyName = _paramsJson.getString("KeyName");

			//noinspection ConstantConditions
			keyValue = _paramsJson.getString("Value");

			// No scope substitution is applied; the value is stored exactly as configured.
			JANOS.setRegistryString(keyName, keyValue);
		} catch (Throwable e) {
			AppLog.error(e);
	        ErrorMessage message = new ErrorMessage(e);
	        MessagePumpEngine.postMessage(message.build());
	        
			throw new IOException(String.format("Error writing %s to %s", keyValue, keyName)).initCause(e);
		}
	}
}
