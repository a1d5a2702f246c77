/*
 * Fades one channel of an analog output module to a percentage over a set duration. The "Percent"
 * param is an expression evaluated against the task's scope, while "Duration" is read directly in
 * seconds. The 1-based "Channel" is split into a module index and a channel on that module, two
 * channels per module.
 */
package com.lanlarex.tasker.tasks.actions.analog;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.externalio.TypeFD;

import java.util.Json;

public class Fade10vPercentageMethod extends Action {
    private final ExpressionEngine _expressionEngine = new ExpressionEngine();

    public Fade10vPercentageMethod(Task parentTask, Json json) {
        super(parentTask, json);
    }

    @Override
    public void execute(TaskRuntime taskRuntime) throws Throwable {
        boolean _debug_ = taskRuntime.Scope.isDebug();
        try {
            int channel = getIntParam("Channel", taskRuntime);
            String percentString = _paramsJson.getString("Percent");
            double durationSeconds = _paramsJson.getDouble("Duration");
            // Seconds become whole milliseconds, truncated: 2.5 gives 2500 and 0.0019 gives 1.
            int duration = (int) (durationSeconds * 1000);
            if (_debug_) {
                System.out.println(String.format("channel: %d, percent: %s, durationSeconds: %f",channel,percentString, durationSeconds));
            }
            _expressionEngine.setDebug(_debug_);
            _expressionEngine.parse(percentString);
            // The expression can use the running task's variables, including "$$" globals.
            Object resultObject = _expressionEngine.execute(taskRuntime.Scope);
            if (_debug_) {
                System.out.println(percentString + " = " + resultObject);
            }
            // The result is converted through its text, so any numeric result type works.
            double percent = Double.valueOf(resultObject.toString());
            System.out.println(String.format("channel: %d, voltage: %f",channel, percent));
            // With two channels per module, channel 3 gives index 1 and local channel 0, and
            // channel 4 gives index 1 and local channel 1.
            int index = (channel - 1) / 2;
            if (_debug_) {
                System.out.println("index: " + index);
            }
            TypeFD typeFd = TypeFD.getByIndex(index);
            // If no module exists at that index, nothing changes and no error is raised.
            if (null != typeFd) {
                int localChannel = (channel - 1) % 2;
                if (_debug_) {
                    System.out.println("localChannel: " + localChannel);
                }
                typeFd.fadeChannelPercentage(localChannel, percent, duration);
                typeFd.commit();
            }
        } catch (Exception ex) {
            // Only Exceptions are wrapped; Errors pass through unchanged.
            throw new Exception("Error setting 10v channel percentage").initCause(ex);
        }
    }
}
