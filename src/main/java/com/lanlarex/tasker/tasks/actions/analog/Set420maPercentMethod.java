/*
 * Sets one channel of a current output module to a percentage. The "Percent" param is an
 * expression evaluated against the task's scope. The 1-based "Channel" is mapped to a module index
 * and a channel on that module, with two channels per module.
 */
package com.lanlarex.tasker.tasks.actions.analog;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.externalio.TypeFE;

import java.util.Json;

public class Set420maPercentMethod extends Action {
    private final ExpressionEngine _expressionEngine = new ExpressionEngine();

    public Set420maPercentMethod(Task parentTask, Json json) {
        super(parentTask, json);
    }

    @Override
    public void execute(TaskRuntime taskRuntime) throws Throwable {
        boolean _debug_ = taskRuntime.Scope.isDebug();
        try {
            int channel = getIntParam("Channel",taskRuntime);
            String percentString = _paramsJson.getString("Percent");
            // This line prints whether or not debugging is on.
            System.out.println(String.format("channel: %d, percent: %s",channel,percentString));
            _expressionEngine.setDebug(_debug_);
            _expressionEngine.parse(percentString);
            // The expression can read the running task's variables, including "$$" globals.
            Object resultObject = _expressionEngine.execute(taskRuntime.Scope);
            if (_debug_) {
                System.out.println(percentString + " = " + resultObject);
            }
            double percent = Double.valueOf(resultObject.toString());
            // Channel 4 gives index 1 and local channel 1; channel 1 gives index 0 and local
            // channel 0.
            int index = (channel - 1) / 2;
            if (_debug_) {
                System.out.println("index: " + index);
            }
            TypeFE typeFe = TypeFE.getByIndex(index);
            // If no module exists at that index, the action sets nothing and raises no error.
            if (null != typeFe) {
                int localChannel = (channel - 1) % 2;
                if (_debug_) {
                    System.out.println("localChannel: " + localChannel);
                }
                typeFe.setChannelPercentage(localChannel, percent);
                typeFe.commit();
            }
        } catch (Exception ex) {
            // Errors that are not Exceptions bypass this wrapper.
            throw new Exception("Error setting 4-20ma channel percentage").initCause(ex);
        }
    }
}
