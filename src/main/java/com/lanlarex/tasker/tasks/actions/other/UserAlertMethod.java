/*
 * Shows a user alert. The "Message" parameter is read on each run, trimmed and has scope values
 * substituted, then wrapped in a UserAlertMessage and posted to the message pump. Any failure is
 * wrapped in an IOException and rethrown.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.UserAlertMessage;

import java.io.IOException;
import java.util.Json;

public class UserAlertMethod extends Action {
	public UserAlertMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
        // The scope's debug flag controls whether the final text is printed.
        boolean _debug_ = taskRuntime.Scope.isDebug();
		try {
			//noinspection ConstantConditions
			String messageString = _paramsJson.getString("Message");
			
			//trim this string
			messageString = messageString.trim();
			
			//substitute values
			messageString = TextReplacer.replace(messageString, taskRuntime.Scope);
			
			// The text is trimmed before substitution, so whitespace that comes from a substituted
			// value is kept.
			if (_debug_) {
				System.out.println("text: " + messageString);
			}
			
			UserAlertMessage message = new UserAlertMessage(messageString);
			// The alert is posted to the message pump rather than shown here directly.
			MessagePumpEngine.postMessage(message.build());
		} catch (Exception e) {
			throw new IOException("Error rebooting").initCause(e);
		}
	}
}
