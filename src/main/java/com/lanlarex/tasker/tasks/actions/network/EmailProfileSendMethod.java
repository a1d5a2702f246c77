package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.system.JANOS;

import java.util.Json;

/**
 * Task action that sends the mail profile named by "ProfileName". The profile's registry keys
 * under AppData/Tasker/EmailProfiles/<name>/ are the Params of an Email Send, read on each run.
 */
public class EmailProfileSendMethod extends Action
{
	private static final String[] PROFILE_KEYS =
		{ "ToRecipient", "CcRecipients", "BccRecipients", "Subject", "Body", "Attachment" };

	public EmailProfileSendMethod(Task parentTask, Json json)
	{
		super(parentTask, json);
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable
	{
		String profileName = _paramsJson.getString("ProfileName");
		try
		{
			String profileKey = String.format("AppData/Tasker/EmailProfiles/%s/", profileName);
			// Keys the profile does not hold are left out, so Email Send treats them as absent.
			Json emailParamsJson = new Json();
			for (String key : PROFILE_KEYS)
			{
				String value = JANOS.getRegistryString(profileKey + key, null);
				if (null != value)
				{
					emailParamsJson.put(key, value);
				}
			}
			Json emailSendJson = new Json();
			emailSendJson.put("Type", "Network");
			emailSendJson.put("Method", "EmailSend");
			emailSendJson.put("Params", emailParamsJson);
			new EmailSendMethod(_parentTask, emailSendJson).execute(taskRuntime);
		}
		catch (Throwable ex)
		{
			throw new Exception("Error executing Email Profile Send: " + profileName).initCause(ex);
		}
	}
}
