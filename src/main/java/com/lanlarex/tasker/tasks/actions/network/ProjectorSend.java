/*
 * Sends a command to a projector device chosen by GUID. The constructor checks that the device
 * exists and is a ProjectorDevice, then records a device action entry on the parent task. Execute
 * looks the device up again, asks it for command bytes built from the full parameters and sends
 * them. Send errors are logged and posted as an ErrorMessage instead of stopping the task.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.devices.DeviceCollection;
import com.lanlarex.tasker.devices.DeviceProfile;
import com.lanlarex.tasker.devices.projectors.ProjectorDevice;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;

import java.util.Json;

public class ProjectorSend extends Action
{
  /**
   * Used in error text and in toString, which shows only this action name.
   */
  private final String _deviceAction;

  public ProjectorSend(Task parentTask, Json json)
  {
    super(parentTask, json);
    String deviceGuid = _paramsJson.getString("DeviceGUID");
    DeviceProfile device = DeviceCollection.GLOBAL.getByDeviceGUID(deviceGuid);
    if (null == device) throw new RuntimeException("No device found for " + deviceGuid);
    System.out.println("projector device = " + device);
    if (!(device instanceof ProjectorDevice)) throw new RuntimeException("Device found for " + deviceGuid + " is not an Projector Device");
    _deviceAction = _paramsJson.getString("DeviceAction");
    Json deviceActionJson = new Json();
    deviceActionJson.put("type", "ProjectorSend");
    deviceActionJson.put("name", device.Name);
    deviceActionJson.put("deviceAction", _deviceAction);
    // Registers the type, device name and action with the parent task at load time, before any
    // execute.
    _parentTask.addDeviceActionJson(deviceActionJson);
  }

  @Override
  public void execute(TaskRuntime taskRuntime) throws Throwable
  {
    try
    {
      String deviceGuid = _paramsJson.getString("DeviceGUID");
      byte[] commandBytes;
      try
      {
        if ((null == deviceGuid) || "".equals(deviceGuid)) throw new RuntimeException("No device was selected for this TCP Send");
        // The lookup is repeated at run time, so a device removed or replaced after loading is
        // reported instead of used.
        DeviceProfile device = DeviceCollection.GLOBAL.getByDeviceGUID(deviceGuid);
        if (null == device) throw new RuntimeException("No device found for " + deviceGuid);
        if (!(device instanceof ProjectorDevice)) throw new RuntimeException("Device found for " + deviceGuid + " is not an Projector Device");
        ProjectorDevice projectorDevice = (ProjectorDevice) device;
        commandBytes = projectorDevice.getCommandBytes(_paramsJson);
        try
        {
           projectorDevice.send(commandBytes);
        }
        catch (Exception ex)
        {
           // The rewrap adds the action and the device to the message but keeps only the inner
           // exception's message text, not the exception itself.
           throw new RuntimeException(String.format("Error sending %s to %s - %s", _deviceAction, projectorDevice.toString(), ex.getMessage()));
        }
      }
      catch (Exception ex)
      {
        // Errors are reported here and not rethrown, so the outer catch only sees failures in
        // reading DeviceGUID or in this reporting.
        ex.printStackTrace();
        AppLog.warn(ex.getMessage());
        ErrorMessage errorMessage = new ErrorMessage(ex.getMessage());
        MessagePumpEngine.postMessage(errorMessage.build());
      }
    }
    catch (Exception ex)
    {
      throw new Exception("Error executing Projector Send").initCause(ex);
    }
  }

  @Override
  public String toString()
  {
    return String.format("%s", _deviceAction);
  }
}
