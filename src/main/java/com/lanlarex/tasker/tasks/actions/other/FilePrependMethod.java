/*
 * Inserts text at the start of a file. The filename is fixed at construction, while the "Text"
 * parameter is read on each run, trimmed and has scope values substituted into it. The new content
 * is built in memory as the text bytes followed by the existing file bytes, and then written back
 * over the file with writeAllBytes. When the file does not exist only the text bytes are written;
 * failures are logged, posted and rethrown as IOException.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.janoslib.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Json;

public class FilePrependMethod extends Action {
	public FilePrependMethod(Task parentTask, Json json)
	{
        super(parentTask, json);

		//noinspection ConstantConditions
		_filename = _paramsJson.getString("Filename");
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
        // The scope's debug flag controls the prints below.
        boolean _debug_ = taskRuntime.Scope.isDebug();
		try {
			String text = _paramsJson.getString("Text");
			
			//trim this string
			text = text.trim();
			
			// This print shows the text before substitution, and the one after it shows the text
			// after substitution, so the two can be compared.
			if (_debug_) {
				System.out.println("text: " + text);
			}
			
			//substitute values
			text = TextReplacer.replace(text, taskRuntime.Scope);
			
			if (_debug_) {
				System.out.println("text: " + text);
			}
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();			
			// The text bytes go into the buffer first, which is what places them ahead of the old
			// content.
			out.write(StringUtils.getEscapedBytes(text));
			
			File file = new File(_filename);
			if (file.exists()) {
				// The whole existing file is read into memory, so memory use grows with the file's
				// size.
				out.write(FileUtils.readAllBytes(_filename));
			}
			
			// Writing the combined buffer replaces the file's contents with the text followed by
			// the old bytes.
			FileUtils.writeAllBytes(_filename, out.toByteArray());
		} catch (Throwable e) {
			AppLog.error(e);
			
	        ErrorMessage message = new ErrorMessage(e);
	        MessagePumpEngine.postMessage(message.build());
	        
			throw new IOException("Error prepending to: " + _filename).initCause(e);
		}
	}
	
	final private String _filename;
}
