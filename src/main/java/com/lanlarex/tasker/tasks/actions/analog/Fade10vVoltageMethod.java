/*
 * Fades one channel of an analog output module to a voltage over a set duration. The "Voltage"
 * param is an expression evaluated against the task's scope, and "Duration" is a plain number of
 * seconds. The 1-based "Channel" is mapped to a module index and a channel on that module, with
 * two channels per module.
 */
package com.lanlarex.tasker.tasks.actions.analog;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.externalio.TypeFD;

import java.util.Json;

public class Fade10vVoltageMethod extends Action {
    private final ExpressionEngine _expressionEngine = new ExpressionEngine();

    public Fade10vVoltageMethod(Task parentTask, Json json) {
        super(parentTask, json);
    }

    @Override
    public void execute(TaskRuntime taskRuntime) throws Throwable {
        boolean _debug_ = taskRuntime.Scope.isDebug();
        try {
            int channel = getIntParam("Channel",taskRuntime);
            String voltageString = _paramsJson.getString("Voltage");
            double durationSeconds = _paramsJson.getDouble("Duration");
            // Truncated to whole milliseconds: 1.25 seconds gives 1250 and 0.0005 gives 0.
            int duration = (int) (durationSeconds * 1000);
            if (_debug_) {
                System.out.println(String.format("channel: %d, volts: %s, durationSeconds: %f",channel,voltageString, durationSeconds));
            }
            _expressionEngine.setDebug(_debug_);
            _expressionEngine.parse(voltageString);
            // The expression is evaluated with the running task's variables, including "$$"
            // globals.
            Object resultObject = _expressionEngine.execute(taskRuntime.Scope);
            if (_debug_) {
                System.out.println(voltageString + " = " + resultObject);
            }
            double volts = Double.valueOf(resultObject.toString());
            System.out.println(String.format("channel: %d, voltage: %f",channel, volts));
            // Channel 1 gives index 0 and local channel 0; channel 2 gives index 0 and local
            // channel 1; channel 5 gives index 2 and local channel 0.
            int index = (channel - 1) / 2;
            if (_debug_) {
                System.out.println("index: " + index);
            }
            TypeFD typeFd = TypeFD.getByIndex(index);
            // If no module exists at that index, the action does nothing and raises no error.
            if (null != typeFd) {
                int localChannel = (channel - 1) % 2;
                if (_debug_) {
                    System.out.println("localChannel: " + localChannel);
                }
                typeFd.fadeChannelVoltage(localChannel, volts, duration);
                typeFd.commit();
            }
        } catch (Exception ex) {
            // Errors that are not Exceptions propagate without this wrapper.
            throw new Exception("Error setting 10v channel percentage").initCause(ex);
        }
    }
}
