/*
 * Runs a script against the task's variable scope. The script is read and parsed once in the
 * constructor, so a syntax error stops task construction with a RuntimeException. Each execute
 * runs the already parsed script in this instance's own ExpressionEngine against the runtime
 * scope. Runtime errors are logged, posted as an error message and rethrown as an IOException that
 * carries the script text, and the timings of both steps are printed to standard output.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;

import java.io.IOException;
import java.util.Json;

public class ExecuteScriptMethod extends Action {
	public ExecuteScriptMethod(Task parentTask, Json json)
	{
        super(parentTask, json);

		//noinspection ConstantConditions
		_script= _paramsJson.getString("Script");

        // The full script text is printed to standard output at construction.
        System.out.println("\r\nscript:\r\n" + _script);

        try {
	        long startElapsedParse = System.currentTimeMillis();
	        // Parsing here means a bad script is caught when the task is built, not when it runs.
	        _expressionEngine.parse(_script);
            long stopElapsedParse = System.currentTimeMillis();
	        long elapsedParse = stopElapsedParse - startElapsedParse;
            System.out.println(String.format("  elapsed parse %d", elapsedParse));
        }
        catch (Exception e) {
            throw new RuntimeException("error parsing script block", e);
        }
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		try {
            long startElapsedExecute = System.currentTimeMillis();
			//noinspection ConstantConditions
			_expressionEngine.execute(taskRuntime.Scope);
            long stopElapsedExecute = System.currentTimeMillis();
            long elapsedExecute = stopElapsedExecute - startElapsedExecute;
            System.out.println(String.format("  elapsed execute %d", elapsedExecute));
		} catch (Throwable e) {
			AppLog.error(e);
			
	        ErrorMessage message = new ErrorMessage(e);
	        MessagePumpEngine.postMessage(message.build());
	        
			// The cause is chained through the constructor, so the original error stays attached.
			throw new IOException("Error executing script: " + _script, e);
		}
	}
	
	final private String _script;
	
	/**
	 * Each action instance owns an engine, and that engine holds the parsed script between runs.
	 */
	private final ExpressionEngine _expressionEngine = new ExpressionEngine();
}
