/*
 * Maps an action's Method string to the network Action subclass that handles it, and builds that
 * action from the same task and JSON.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.actions.Action;

import java.util.Json;

public class NetworkFactory
{
  public static Action getActionMethod(Task parentTask, Json json) throws Throwable
  {
    // A null Method makes the string switch throw NullPointerException. A name that matches no
    // case falls through to the exception below, which quotes the whole JSON. Matching is
    // case-sensitive.
    String methodString = json.getString("Method");
    switch (methodString)
    {
      case "TcpSend":
        // The constructors run here, so load-time checks such as device lookups fail while the
        // task is being built.
        return new TcpSendMethod(parentTask, json);
      case "TcpRecv":
        return new TcpRecvMethod(parentTask, json);
      case "TcpClose":
            return new TcpCloseMethod(parentTask, json);
      case "SerialSend":
        return new SerialSendMethod(parentTask, json);
      case "SoundProcessorSend":
        return new SoundProcessorSend(parentTask, json);
      case "ProjectorSend":
        return new ProjectorSend(parentTask, json);
      case "EmailSend":
        return new EmailSendMethod(parentTask, json);
      case "EmailProfileSend":
        return new EmailProfileSendMethod(parentTask, json);
      case "SNMPTrap":
        return new SNMPTrapMethod(parentTask, json);
      case "SNMPSet":
          return new SNMPSetMethod(parentTask, json);
      case "HTTPGet":
          return new HTTPGetMethod(parentTask, json);
      case "HTTPPost":
          return new HTTPPostMethod(parentTask, json);
      case "MQTTPublish":
          return new MQTTPublishMethod(parentTask, json);
    }
    throw new Exception(String.format("Unknown Network method: %s in %s", methodString, json.toString()));
  }
}
