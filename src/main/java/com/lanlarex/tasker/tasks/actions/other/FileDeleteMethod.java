/*
 * Deletes a file whose name is read from "Filename" at construction. A missing file is treated as
 * nothing to do; any exception is logged, posted as an error message and rethrown as an
 * IOException naming the file.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.Json;

public class FileDeleteMethod extends Action {
	public FileDeleteMethod(Task parentTask, Json json)
	{
        super(parentTask, json);

        //noinspection ConstantConditions
        _filename = _paramsJson.getString("Filename");
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		try {
			File file = new File(_filename);
			// The existence check makes a missing file a no-op; delete reports failure only
			// through its ignored boolean, so an undeleted file raises nothing here.
			if (file.exists()) {
				file.delete();
			}
		} catch (Throwable e) {
			AppLog.error(e);
			
	        ErrorMessage message = new ErrorMessage(e);
	        MessagePumpEngine.postMessage(message.build());
	        
			throw new IOException("Error deleting file: " + _filename).initCause(e);
		}
	}
	
	/**
	 * Fixed at construction; no scope substitution is applied.
	 */
	final private String _filename;
}
