/*
 * Starts another task, looked up by name, from inside this one. The name is fixed at construction;
 * each execute looks the task up in the global collection and runs it with a caller label and the
 * current runtime's scope. An unknown name does nothing, while errors from the lookup or the child
 * run are logged, posted and rethrown as IOException.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskCollection;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;

import java.io.IOException;
import java.util.Json;

public class ExecuteTaskMethod extends Action {
	public ExecuteTaskMethod(Task parentTask, Json json)
	{
        super(parentTask, json);

		//noinspection ConstantConditions
		_taskName = _paramsJson.getString("TaskName");
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		try {
            // The lookup happens on each run, so the task found is the one registered under that
            // name at execution time.
            Task task = TaskCollection.GLOBAL.getByTaskName(_taskName);
            // An unknown name is skipped without any error.
            if (null != task) {
                // The caller label is built from the parent's name; a parent named "Morning" gives
                // "Task: Morning".
                task.execute(String.format("Task: %s", _parentTask.Name), taskRuntime.Scope);
            }
		} catch (Throwable e) {
			AppLog.error(e);
			
	        ErrorMessage message = new ErrorMessage(e);
	        MessagePumpEngine.postMessage(message.build());
	        
			throw new IOException("Error executing task: " + _taskName).initCause(e);
		}
	}
	
	final private String _taskName;
}
