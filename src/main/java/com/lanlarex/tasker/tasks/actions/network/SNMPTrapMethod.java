/*
 * Queues an SNMP trap for a configured SNMP device. The constructor validates the device and
 * records an SNMPTrap entry, holding the OID and the raw Message, on the parent task. Execute
 * replaces scope values in Message, reads the device's address, port and community name again, and
 * posts a JSON request to the message pump. Run-time errors are logged and posted as an
 * ErrorMessage, not rethrown.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.devices.DeviceCollection;
import com.lanlarex.tasker.devices.DeviceProfile;
import com.lanlarex.tasker.devices.SNMPDevice;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.SystemMsg;

import java.util.Json;

public class SNMPTrapMethod extends Action
{

  public SNMPTrapMethod(Task parentTask, Json json)
  {
    super(parentTask, json);
    String deviceGuid = _paramsJson.getString("DeviceGUID");
    DeviceProfile device = DeviceCollection.GLOBAL.getByDeviceGUID(deviceGuid);
    // These load-time checks make a task with a missing or non-SNMP device fail while it is being
    // built.
    if (null == device) throw new RuntimeException("No device found for " + deviceGuid);
    if (!(device instanceof SNMPDevice)) throw new RuntimeException("Device found for " + deviceGuid + " is not a SNMP Device");
    String oid = _paramsJson.getString("OID");
    String message = _paramsJson.getString("Message");
    Json deviceActionJson = new Json();
    deviceActionJson.put("type", "SNMPTrap");
    deviceActionJson.put("name", device.Name);
    deviceActionJson.put("oid", oid);
    deviceActionJson.put("message", message);
    _parentTask.addDeviceActionJson(deviceActionJson);
  }

  @Override
  public void execute(TaskRuntime taskRuntime) throws Throwable
  {
    try
    {
      // The same device GUID is checked again at run time in case the device was removed or
      // changed after loading.
      String deviceGuid = _paramsJson.getString("DeviceGUID");
      String oid = _paramsJson.getString("OID");
      String message = _paramsJson.getString("Message");
      message = TextReplacer.replace(message, taskRuntime.Scope);
      try
      {
        if ((null == deviceGuid) || "".equals(deviceGuid)) throw new RuntimeException("No device was selected for this SNMP Trap");
        DeviceProfile device = DeviceCollection.GLOBAL.getByDeviceGUID(deviceGuid);
        if (null == device) throw new RuntimeException("No device found for " + deviceGuid);
        if (!(device instanceof SNMPDevice)) throw new RuntimeException("Device found for " + deviceGuid + " is not a SNMP Device");
        SNMPDevice snmpDevice = (SNMPDevice) device;
        String host = snmpDevice.getIpAddress();
        int port = snmpDevice.getPort();
        // The community name is read from the device on each run and sent with the request.
        String communityName = snmpDevice.getCommunityName();
        try
        {
          Json jsonMessage = new Json();
          jsonMessage.put("host", host);
          jsonMessage.put("port", port);
          jsonMessage.put("oid", oid);
          jsonMessage.put("community-name", communityName);
          jsonMessage.put("value", message);
          // The request always declares type string, so the trap value is marked as text whatever
          // Message holds.
          jsonMessage.put("type", "string");
          SystemMsg systemMsg = new SystemMsg();
          // 3001 is the SNMP trap system message type
          systemMsg.type = 3001;
          systemMsg.msg = jsonMessage.toString().getBytes();
          MessagePumpEngine.postMessage(systemMsg);
        }
        catch (Exception ex)
        {
          throw new RuntimeException(String.format("Error sending trap %s for oid %s to %s:%d - %s", message, oid, host, port, ex.getMessage()));
        }
      }
      catch (Exception ex)
      {
        // Swallowing the error here lets the task continue. The outer catch gets only errors from
        // reading parameters or replacing text.
        AppLog.warn(ex.getMessage());
        ErrorMessage errorMessage = new ErrorMessage(ex.getMessage());
        MessagePumpEngine.postMessage(errorMessage.build());
      }
    }
    catch (Exception ex)
    {
      throw new Exception("Error executing SNMP Trap").initCause(ex);
    }
  }
}
