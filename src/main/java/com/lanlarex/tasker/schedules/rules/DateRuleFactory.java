/*
 * Builds the date rule for a schedule from its date-options JSON, picking the class by the
 * "DateRecurranceType" string: "Daily" and "Weekly" map to their own rules and "None" to a
 * one-time rule. Any other value gives null. A failure while reading or building is logged and
 * posted as an ErrorMessage, and null is returned as well.
 */
package com.lanlarex.tasker.schedules.rules;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.schedules.Schedule;
import com.lanlarex.tasker.web.messages.ErrorMessage;

import java.util.Json;

public class DateRuleFactory
{
	public static DateRuleBase getRule(Json dateOptionsJson)
	{
		DateRuleBase dateRule = null;

		try
		{
			Schedule.LOG.info("loading Date Rule from " + dateOptionsJson);

			String dateRecurranceType = dateOptionsJson.getString("DateRecurranceType");
			System.out.println("dateRecurranceType: " + dateRecurranceType);

			switch(dateRecurranceType)
			{
				case "Daily":
					dateRule = new DailyDateRule(dateOptionsJson);
					break;

				case "Weekly":
					dateRule = new WeeklyDateRule(dateOptionsJson);
					break;

				case "None":
					dateRule = new OneTimeDateRule(dateOptionsJson);
					break;

				default:
					dateRule = null;
					break;
			}
			
		}
		catch(Throwable ex)
		{
			// The wrapper names the JSON that failed and keeps the original exception as its
			// cause.
			Throwable throwable = new Exception("unable to load date rule: " + dateOptionsJson).initCause(ex);
			Schedule.LOG.error(throwable);

			ErrorMessage message = new ErrorMessage(throwable);
			MessagePumpEngine.postMessage(message.build());
		}

		return dateRule;
	}	
}
