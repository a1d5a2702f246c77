/*
 * Copies a source file to a destination, with both names read from the parameters on each run. An
 * existing destination is deleted first, then FileUtils.copyfile writes the copy. Any failure is
 * logged, posted as an error message and rethrown as an IOException naming both paths.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.janoslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Json;

public class FileCopyMethod extends Action {
	public FileCopyMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		// Both names start empty so the error text below can still be built if reading the
		// parameters fails.
		String srcFilename = "";
		String dstFilename = "";
		try {
			//noinspection ConstantConditions
			srcFilename = _paramsJson.getString("SourceFilename");

			//noinspection ConstantConditions
			dstFilename = _paramsJson.getString("DestinationFilename");

			File srcFile = new File(srcFilename);
			File dstFile = new File(dstFilename);
			
			// The destination is removed before copying; the boolean returned by delete is not
			// checked.
			if (dstFile.exists()) {
				dstFile.delete();
			}
			
			FileUtils.copyfile(srcFile, 0, dstFile, 0);
		} catch (Throwable e) {
			AppLog.error(e);
			
	        ErrorMessage message = new ErrorMessage(e);
	        MessagePumpEngine.postMessage(message.build());
	        
			throw new IOException(String.format("Error copying %s to %s", srcFilename, dstFilename)).initCause(e);
		}
	}
}
