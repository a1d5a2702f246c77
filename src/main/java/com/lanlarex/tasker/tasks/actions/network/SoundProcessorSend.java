/*
 * Sends a command to a sound processor device chosen by GUID. The constructor resolves the device
 * once, so a missing or wrong-typed device stops the task from being built, and it registers a
 * summary of the action with the parent task. Each execute resolves the device again, has it build
 * the command bytes from this action's parameters, and sends them. Failures in lookup, byte
 * building or sending are logged, posted as an error message and not rethrown, so execute returns
 * normally.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.devices.DeviceCollection;
import com.lanlarex.tasker.devices.DeviceProfile;
import com.lanlarex.tasker.devices.soundprocessors.SoundProcessorDevice;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;

import java.util.Json;

public class SoundProcessorSend extends Action {
    /**
     * Read from "DeviceAction" and used in the task summary, the send-error text and toString.
     */
    final private String _deviceAction;

    public SoundProcessorSend(Task parentTask, Json json) {
        super(parentTask, json);

        // Validation here runs at construction, so a bad GUID fails task loading rather than the
        // first run.
        String deviceGuid = _paramsJson.getString("DeviceGUID");
        DeviceProfile device = DeviceCollection.GLOBAL.getByDeviceGUID(deviceGuid);
        if (null == device) {
            throw new RuntimeException("No device found for " + deviceGuid);
        }
        else if (!(device instanceof SoundProcessorDevice)) {
            throw new RuntimeException("Device found for " + deviceGuid + " is not an Sound Processor Device");
        }

        _deviceAction = _paramsJson.getString("DeviceAction");

        //create a json object that describes this action and add it to the parent task
        Json deviceActionJson = new Json();
        // The summary object holds the type, the device's display name and the action, and goes to
        // the parent task through addDeviceActionJson.
        deviceActionJson.put("type", "SoundProcessorSend");
        deviceActionJson.put("name", device.Name);
        deviceActionJson.put("deviceAction", _deviceAction);
        _parentTask.addDeviceActionJson(deviceActionJson);
    }

    @Override
    public void execute(TaskRuntime taskRuntime) throws Throwable {
        try {
            // The GUID is read and resolved again at run time, so the device found is whatever the
            // global collection holds at that moment.
            String deviceGuid = _paramsJson.getString("DeviceGUID");
            try {
                if (null == deviceGuid || "".equals(deviceGuid)) {
                    throw new RuntimeException("No device was selected for this TCP Send");
                }

                //find the current device associated with the stored device guid
                DeviceProfile device = DeviceCollection.GLOBAL.getByDeviceGUID(deviceGuid);
                if (null == device) {
                    throw new RuntimeException("No device found for " + deviceGuid);
                }
                else if (!(device instanceof SoundProcessorDevice)) {
                    throw new RuntimeException("Device found for " + deviceGuid + " is not an Sound Processor Device");
                }

                SoundProcessorDevice soundprocessorDevice = (SoundProcessorDevice)device;

                //get command bytes
                byte[] dataBytes = soundprocessorDevice.getCommandBytes(_paramsJson);

                //send the command
                try {
                    soundprocessorDevice.send(dataBytes);
                } catch (Exception e) {
                    // Wraps a send failure with the action and device text so the catch below
                    // reports a readable message.
                    throw new RuntimeException(String.format("Error sending %s to %s - %s", _deviceAction, soundprocessorDevice.toString(), e.getMessage()));
                }
            }
            catch (Exception e) {
                // Failures stop here: a stack trace is printed, a warning is logged and an
                // ErrorMessage is posted to the message pump.
                e.printStackTrace();
                AppLog.warn(e.getMessage());
                ErrorMessage errorMessage = new ErrorMessage(e.getMessage());
                MessagePumpEngine.postMessage(errorMessage.build());
            }
        }
        catch (Exception e) {
            // Reached only if reading the parameters or the reporting itself throws.
            throw new Exception("Error executing Sound Processor Send").initCause(e);
        }
    }

    @Override
    public String toString() {
        // Returns the device action name.
        return String.format("%s", _deviceAction);
    }
}
