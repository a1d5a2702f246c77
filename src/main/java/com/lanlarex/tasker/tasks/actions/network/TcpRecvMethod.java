package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.devices.DeviceCollection;
import com.lanlarex.tasker.devices.DeviceProfile;
import com.lanlarex.tasker.devices.EthernetDevice;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;

import java.util.Json;

/**
 * Task action that reads what the Ethernet device named by "DeviceGUID" has received so far into
 * the scope variable "<device name>_buffer".
 */
public class TcpRecvMethod extends Action {
	public TcpRecvMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
        try {
			//noinspection ConstantConditions
			String deviceGuid = _paramsJson.getString("DeviceGUID");
        	try {
	            // A null or empty GUID counts as no device selected.
	            if (null == deviceGuid || "".equals(deviceGuid)) {
	                throw new RuntimeException("No device was selected for this TCP Receive");
	            }

	            //find the current device associated with the stored device guid
	            DeviceProfile device = DeviceCollection.GLOBAL.getByDeviceGUID(deviceGuid);
	            if (null == device) {
	                throw new RuntimeException("No device found for " + deviceGuid);
	            }
	            else if (!(device instanceof EthernetDevice)) {
	                throw new RuntimeException("Device found for " + deviceGuid + " is not an Ethernet Device");
	            }

	            EthernetDevice ethernetDevice = (EthernetDevice)device;

				try {
					ethernetDevice.receive(taskRuntime.Scope);
				} catch (Exception e) {
					throw new RuntimeException(String.format("Error receiving from %s:%d - %s", ethernetDevice.getIpAddress(), ethernetDevice.getPort(), e.getMessage()));
				}
        	}
        	catch (Exception e) {
        		// Failures are logged and posted as an error message but not rethrown, as TCP
        		// Close does.
        		AppLog.warn(e.getMessage());

		        ErrorMessage errorMessage = new ErrorMessage(e.getMessage());
		        MessagePumpEngine.postMessage(errorMessage.build());
        	}
        }
        catch (Exception e) {
            throw new Exception("Error executing TCP Receive").initCause(e);
        }
	}
}
