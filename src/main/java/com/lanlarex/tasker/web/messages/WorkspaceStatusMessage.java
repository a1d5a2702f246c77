package com.lanlarex.tasker.web.messages;

import com.lanlarex.janoslib.messagepump.ApplicationSystemMsg;
import com.lanlarex.tasker.triggers.Trigger;
import com.dallelor.system.SystemMsg;

import java.util.ArrayList;
import java.util.Json;
import java.util.LinkedHashMap;

/**
 * The state of a workspace's triggers. Each build reads them again, so the one message of a
 * workspace is posted whenever a trigger fires or resets.
 */
public class WorkspaceStatusMessage extends ApplicationSystemMsg
{
	/**
	 * Keyed by trigger name, so a reloaded workspace's new trigger replaces the old one.
	 */
	private final LinkedHashMap<String, Trigger> _triggers = new LinkedHashMap<>();

	public WorkspaceStatusMessage(String workspaceName)
	{
		super(2010, "workspace.status");
		put("Workspace", workspaceName);
	}

	public void addTrigger(Trigger trigger)
	{
		synchronized (_triggers)
		{
			_triggers.put(trigger.getName(), trigger);
		}
	}

	@Override
	public SystemMsg build()
	{
		ArrayList<Json> triggersJson = new ArrayList<>();
		synchronized (_triggers)
		{
			for (Trigger trigger : _triggers.values())
			{
				Json triggerJson = new Json();
				triggerJson.put("Name", trigger.getName());
				triggerJson.put("Triggered", trigger.isTriggered());
				triggerJson.put("LastTriggerTime", trigger.getLastTriggerTime());
				triggersJson.add(triggerJson);
			}
		}
		put("Triggers", triggersJson.toArray(new Json[0]));
		return super.build();
	}
}
