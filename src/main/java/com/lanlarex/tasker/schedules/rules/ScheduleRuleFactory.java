/*
 * Turns a rule JSON into a schedule rule by its "ScheduleType". "On Boot", "Sunrise" and "Sunset"
 * give rules built without the JSON, and "Schedule" gives a ScheduleRule that reads the time and
 * date options. An unknown type gives null.
 */
package com.lanlarex.tasker.schedules.rules;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.schedules.Schedule;
import com.lanlarex.tasker.web.messages.ErrorMessage;

import java.util.Json;

public class ScheduleRuleFactory
{
	public static ScheduleRuleBase getRule(Schedule schedule, Json json)
	{
		ScheduleRuleBase rule = null;

		try
		{
			Schedule.LOG.info("loading Rule from " + json);

			String scheduleType = json.getString("ScheduleType");
			System.out.println("scheduleType: " + scheduleType);

			switch(scheduleType)
			{
				case "On Boot":
					rule = new OnBootRule();
					break;

				case "Sunrise":
					rule = new SunriseRule();
					break;

				case "Sunset":
					rule = new SunsetRule();
					break;

				case "Schedule":
					rule = new ScheduleRule(schedule, json);
					break;

				default:
					rule = null;
					break;
			}
			
		}
		catch(Throwable ex)
		{
			// The error is logged and posted with the offending JSON, and null is returned, so
			// callers must check the result.
			Throwable throwable = new Exception("unable to load rule: " + json).initCause(ex);
			Schedule.LOG.error(throwable);

			ErrorMessage message = new ErrorMessage(throwable);
			MessagePumpEngine.postMessage(message.build());
		}

		return rule;
	}	
}
