package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.RunningTaskCollection;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskConfiguration;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;

import java.io.IOException;
import java.util.Json;

/**
 * Task action that cancels the running task named by "TaskName", which may be the task this action
 * belongs to.
 */
public class CancelTaskMethod extends Action {
	final private String _taskName;

	public CancelTaskMethod(Task parentTask, Json json)
	{
		super(parentTask, json);

		//noinspection ConstantConditions
		_taskName = _paramsJson.getString("TaskName");
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
        try {
            // When the named task is this one, it is also stopped from inside, since this thread
            // is the one running it.
            if(_taskName.equals(_parentTask.Name)) {
                //set the flag so that the next time we iterate through the loop, we leave
                taskRuntime.Cancelled = true;
                //also, interrupt so that any blocking methods like sleep will return control here
                Thread.currentThread().interrupt();
            }
            TaskConfiguration.LOG.info("Request to Cancel "+_taskName);
            // killTask is called in both cases, after the flag and interrupt for the own task.
            RunningTaskCollection.killTask(_taskName);
        }
        catch (Throwable e) {
            AppLog.error(e);

            ErrorMessage message = new ErrorMessage(e);
            MessagePumpEngine.postMessage(message.build());

            // The failure is logged and posted before being rethrown to the caller.
            throw new IOException("Error cancelling task: " + _taskName).initCause(e);
        }
	}
}
