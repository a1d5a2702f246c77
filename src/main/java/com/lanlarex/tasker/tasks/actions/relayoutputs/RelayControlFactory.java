/*
 * Turns the "Method" string of a relay-control action's JSON into the Action object that carries
 * it out. The chosen constructor receives both the parent task and the whole JSON, so each method
 * class reads its own parameters from that object.
 */
package com.lanlarex.tasker.tasks.actions.relayoutputs;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.actions.Action;

import java.util.Json;

public class RelayControlFactory
{

	public static Action getActionMethod(Task parentTask, Json actionJson) throws Exception
	{
		String methodString = actionJson.getString("Method");

        switch (methodString)
        {
            // SetRelayState and SetState build the same SetStateMethod, so stored JSON may use
            // either name.
            case "SetRelayState":
                return new SetStateMethod(parentTask, actionJson);
            case "SetState":
                return new SetStateMethod(parentTask, actionJson);
            case "CloseRelay":
                return new CloseRelayMethod(parentTask, actionJson);
            case "OpenRelay":
                return new OpenRelayMethod(parentTask, actionJson);
            case "PulseRelay":
                return new PulseRelayMethod(parentTask, actionJson);
            case "PulseBlock":
                return new PulseBlockMethod(parentTask, actionJson);
            case "SetBlock":
                return new SetBlockMethod(parentTask, actionJson);
            case "RoutResetUsageMeter":
                return new ResetUsageMeterMethod(parentTask, actionJson);
            // Any other method string stops loading with an exception that names the method and
            // echoes the whole action JSON.
            default:
                throw new Exception(String.format("Unknown Relay Control method: %s in %s", methodString, actionJson.toString()));
        }
	}
}
