/*
 * Builds a Trigger from JSON by its "Type" string, passing the whole JSON to the chosen
 * constructor.
 */
package com.lanlarex.tasker.triggers.triggertypes;

import com.lanlarex.tasker.triggers.Trigger;

import java.util.Json;

public class TriggerFactory {

	public static Trigger getTrigger(Json triggerJson) throws Exception {
		Trigger trigger = null;
		
		String triggerType = triggerJson.getString("Type");
		
		// Matching is exact and case sensitive; any other type, such as "discretesignaltrigger",
		// throws with the type in the message instead of returning null.
		switch (triggerType) {
		case "DiscreteSignalTrigger": trigger = new DiscreteSignalTrigger(triggerJson); break;
		case "ContinuousSignalTrigger": trigger = new ContinuousSignalTrigger(triggerJson); break;
		case "ControlPanelSingleSwitchTrigger": trigger = new ControlPanelSingleSwitchTrigger(triggerJson); break;
		case "ControlPanelMultiSwitchTrigger": trigger = new ControlPanelMultiSwitchTrigger(triggerJson); break;
		default: throw new Exception(String.format("Unknown Trigger type: %s", triggerType));
		}
		
		return trigger;
	}
}
