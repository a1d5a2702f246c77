/*
 * Sets one channel of a current output module to a value in amps. The "Amps" param is an
 * expression evaluated against the task's scope. The 1-based "Channel" is split into a module
 * index and a channel on that module, two channels per module.
 */
package com.lanlarex.tasker.tasks.actions.analog;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.externalio.TypeFE;

import java.util.Json;

public class Set420maAmpsMethod extends Action {
    private final ExpressionEngine _expressionEngine = new ExpressionEngine();

    public Set420maAmpsMethod(Task parentTask, Json json) {
        super(parentTask, json);
    }

    @Override
    public void execute(TaskRuntime taskRuntime) throws Throwable {
        boolean _debug_ = taskRuntime.Scope.isDebug();
        try {
            int channel = getIntParam("Channel",taskRuntime);
            String ampsString = _paramsJson.getString("Amps");
            if (_debug_) {
                System.out.println(String.format("channel: %d, amps: %s",channel,ampsString));
            }
            _expressionEngine.setDebug(_debug_);
            _expressionEngine.parse(ampsString);
            // Variables of the running task, including "$$" globals, are visible to the
            // expression.
            Object resultObject = _expressionEngine.execute(taskRuntime.Scope);
            if (_debug_) {
                System.out.println(ampsString + " = " + resultObject);
            }
            // The result is converted through its text form, so any numeric result type is
            // accepted.
            double amps = Double.valueOf(resultObject.toString());
            // Channel 2 gives index 0 and local channel 1; channel 7 gives index 3 and local
            // channel 0.
            int index = (channel - 1) / 2;
            if (_debug_) {
                System.out.println("index: " + index);
            }
            TypeFE typeFe = TypeFE.getByIndex(index);
            // If no module exists at that index, nothing is changed and no error is raised.
            if (null != typeFe) {
                int localChannel = (channel - 1) % 2;
                if (_debug_) {
                    System.out.println("localChannel: " + localChannel);
                }
                typeFe.setChannelAmps(localChannel, amps);
                typeFe.commit();
            }
        } catch (Exception ex) {
            // Only Exceptions are wrapped; Errors pass through unchanged.
            throw new Exception("Error setting 4-20ma channel percentage").initCause(ex);
        }
    }
}
