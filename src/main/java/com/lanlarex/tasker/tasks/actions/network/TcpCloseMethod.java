/*
 * Closes the connection of an Ethernet device chosen by GUID when the action runs. execute reads
 * the GUID, resolves it through the global device collection, checks the device type and calls
 * close. Any failure in that chain is logged as a warning and posted as an error message, after
 * which execute returns normally.
 */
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

public class TcpCloseMethod extends Action {
	public TcpCloseMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
        try {
			//noinspection ConstantConditions
			String deviceGuid = _paramsJson.getString("DeviceGUID");
        	try {
	            // A null or empty GUID is rejected before any lookup.
	            if (null == deviceGuid || "".equals(deviceGuid)) {
	                throw new RuntimeException("No device was selected for this TCP Send");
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

				//close the connection
				try {
					ethernetDevice.close();
				} catch (Exception e) {
					// The address and port are placed in the message so the posted error names the
					// connection.
					throw new RuntimeException(String.format("Error closing %s:%d - %s", ethernetDevice.getIpAddress(), ethernetDevice.getPort(), e.getMessage()));
				}
        	}
        	catch (Exception e) {
        		// Reported but not rethrown, so the task goes on to its next action.
        		AppLog.warn(e.getMessage());
        		
		        ErrorMessage errorMessage = new ErrorMessage(e.getMessage());
		        MessagePumpEngine.postMessage(errorMessage.build());
        	}
        }
        catch (Exception e) {
            // Reached only if reading the parameter or reporting the error throws.
            throw new Exception("Error executing TCP Close").initCause(e);
        }
	}
}
