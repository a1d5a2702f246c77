/*
 * Queues an SNMP set request for a configured SNMP device. The constructor checks the device and
 * records an SNMPSet entry, holding the OID and the raw Message, on the parent task. Execute fills
 * scope values into Message, looks the device up again for its address and port, and posts a JSON
 * request to the message pump. Run-time errors are logged and reported as an ErrorMessage rather
 * than rethrown.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.devices.DeviceCollection;
import com.lanlarex.tasker.devices.DeviceProfile;
import com.lanlarex.tasker.devices.EthernetDevice;
import com.lanlarex.tasker.devices.SNMPDevice;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.SystemMsg;

import java.util.Json;

public class SNMPSetMethod extends Action
{

  /**
   * A missing or non-SNMP device fails at load time, as for SNMP Trap.
   */
  public SNMPSetMethod(Task parentTask, Json json)
  {
    super(parentTask, json);
    String deviceGuid = _paramsJson.getString("DeviceGUID");
    DeviceProfile device = DeviceCollection.GLOBAL.getByDeviceGUID(deviceGuid);
    if (null == device) throw new RuntimeException("No device found for " + deviceGuid);
    if (!(device instanceof SNMPDevice)) throw new RuntimeException("Device found for " + deviceGuid + " is not a SNMP Device");
    String oid = _paramsJson.getString("OID");
    String message = _paramsJson.getString("Message");
    Json deviceActionJson = new Json();
    deviceActionJson.put("type", "SNMPSet");
    deviceActionJson.put("name", device.Name);
    deviceActionJson.put("oid", oid);
    // The recorded message is the unreplaced template, because scope values exist only at execute
    // time.
    deviceActionJson.put("message", message);
    _parentTask.addDeviceActionJson(deviceActionJson);
  }

  @Override
  public void execute(TaskRuntime taskRuntime) throws Throwable
  {
    try
    {
      String deviceGuid = _paramsJson.getString("DeviceGUID");
      String oid = _paramsJson.getString("OID");
      String message = _paramsJson.getString("Message");
      message = TextReplacer.replace(message, taskRuntime.Scope);
      // Type is passed through as stored, unlike SNMP Trap, which always sends string.
      String type = _paramsJson.getString("Type");
      try
      {
        if ((null == deviceGuid) || "".equals(deviceGuid)) throw new RuntimeException("No device was selected for this SNMP Set");
        DeviceProfile device = DeviceCollection.GLOBAL.getByDeviceGUID(deviceGuid);
        if (null == device) throw new RuntimeException("No device found for " + deviceGuid);
        if (!(device instanceof SNMPDevice)) throw new RuntimeException("Device found for " + deviceGuid + " is not a SNMP Device");
        SNMPDevice snmpDevice = (SNMPDevice) device;
        // Host and port are read from the device on each run, so a changed device address is used
        // on the next execute.
        String host = snmpDevice.getIpAddress();
        int port = snmpDevice.getPort();
        try
        {
          Json jsonMessage = new Json();
          jsonMessage.put("host", host);
          jsonMessage.put("port", port);
          jsonMessage.put("oid", oid);
          jsonMessage.put("value", message);
          jsonMessage.put("type", type);
          SystemMsg systemMsg = new SystemMsg();
          // 3002 is the SNMP set system message type
          systemMsg.type = 3002;
          // The JSON text becomes the message body through getBytes, using the platform default
          // charset.
          systemMsg.msg = jsonMessage.toString().getBytes();
          MessagePumpEngine.postMessage(systemMsg);
        }
        catch (Exception ex)
        {
          throw new RuntimeException(String.format("Error sending set %s for oid %s to %s:%d - %s", message, oid, host, port, ex.getMessage()));
        }
      }
      catch (Exception ex)
      {
        // Swallowing the error here keeps the task running after a bad device or a failed post.
        // The outer catch is left with errors from reading parameters or replacing text.
        AppLog.warn(ex.getMessage());
        ErrorMessage errorMessage = new ErrorMessage(ex.getMessage());
        MessagePumpEngine.postMessage(errorMessage.build());
      }
    }
    catch (Exception ex)
    {
      throw new Exception("Error executing SNMP Set").initCause(ex);
    }
  }

  @Override
  public String toString()
  {
    // Shows the stored Message template, not a replaced value.
    String oid = _paramsJson.getString("OID");
    String message = _paramsJson.getString("Message");
    return String.format("%s: %s", oid, message);
  }
}
