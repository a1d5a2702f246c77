/*
 * Sets one channel of an analog output module to a percentage at once. The "Percent" param is an
 * expression evaluated against the task's scope. The 1-based "Channel" becomes a module index and
 * a channel on that module, two channels per module.
 */
package com.lanlarex.tasker.tasks.actions.analog;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.externalio.TypeFD;

import java.util.Json;

public class Set10vPercentMethod extends Action {
    private final ExpressionEngine _expressionEngine = new ExpressionEngine();

    public Set10vPercentMethod(Task parentTask, Json json) {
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
            // The expression sees the running task's variables, including "$$" globals.
            Object resultObject = _expressionEngine.execute(taskRuntime.Scope);
            if (_debug_) {
                System.out.println(percentString + " = " + resultObject);
            }
            double percent = Double.valueOf(resultObject.toString());
            // Channel 3 gives index 1 and local channel 0; channel 6 gives index 2 and local
            // channel 1.
            int index = (channel - 1) / 2;
            if (_debug_) {
                System.out.println("index: " + index);
            }
            TypeFD typeFd = TypeFD.getByIndex(index);
            // If no module exists at that index, nothing is set and no error is raised.
            if (null != typeFd) {
                int localChannel = (channel - 1) % 2;
                if (_debug_) {
                    System.out.println("localChannel: " + localChannel);
                }
                typeFd.setChannelPercentage(localChannel, percent);
                typeFd.commit();
            }
        } catch (Exception ex) {
            // Only Exceptions are wrapped here; Errors propagate as they are.
            throw new Exception("Error setting 10v channel percentage").initCause(ex);
        }
    }
}
