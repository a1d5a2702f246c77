/*
 * Sets a scope variable to the result of an expression. The variable name and expression text are
 * fixed at construction. Each run substitutes scope values into the text with TextReplacer, then
 * parses and executes the result in this instance's ExpressionEngine and stores the value in the
 * scope. Because substitution comes before parsing, the expression is parsed again on every run.
 * Errors are printed and rethrown with the variable and the expression text.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;

import java.util.Json;

public class SetVariableMethod extends Action {
	public SetVariableMethod(Task parentTask, Json json)
	{
        super(parentTask, json);

		//noinspection ConstantConditions
        _variable = _paramsJson.getString("Variable");

		//noinspection ConstantConditions
		_conditional = _paramsJson.getString("Conditional");
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		long elapsedStart = System.currentTimeMillis();

        boolean _debug_ = taskRuntime.Scope.isDebug();
		try {
            if(_debug_) System.out.println("SetVariableMethod.execute()");
			// Substitution happens before parsing, so the parser sees the text with values already
			// inserted.
			final String newConditionalString = TextReplacer.replace(_conditional, taskRuntime.Scope);
            if(_debug_) System.out.println(String.format("newConditionalString: %s", newConditionalString));
	        // The debug flag is passed on each run, so the engine follows the current scope's
	        // setting.
	        _expressionEngine.setDebug(_debug_);
            _expressionEngine.parse(newConditionalString);
            Object resultObject = _expressionEngine.execute(taskRuntime.Scope);
            if(_debug_) System.out.println(_variable + " = " + resultObject);

            // The result object is stored as the engine returned it, without any conversion.
            taskRuntime.Scope.setVariable(_variable, resultObject);
		} catch (Exception e) {
            System.out.println("Error Setting Variable: " + _variable + " to " + _conditional);
            e.printStackTrace();
            // Unlike most actions here, no ErrorMessage is posted; the cause is chained through
            // the constructor.
            throw new Exception(String.format("Error Setting Variable: %s to %s", _variable, _conditional), e);
		}

        // Measured only on success, because the throw above skips this line.
        long elapsed = System.currentTimeMillis() - elapsedStart;
        if(_debug_) System.out.println(String.format("set variable elapsed: %d", elapsed));
	}
	
	final private String _variable;
	final private String _conditional;
	
	/**
	 * Reused across runs and given a new parse on each execute.
	 */
	private final ExpressionEngine _expressionEngine = new ExpressionEngine();
}
