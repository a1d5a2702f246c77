package com.lanlarex.tasker.schedules.rules;

import com.lanlarex.tasker.schedules.Schedule;
import com.lanlarex.tasker.schedules.rules.sunequation.SunEquation;

/**
 * Runs at the next sunset at the unit's latitude and longitude.
 */
public class SunsetRule extends ScheduleRuleBase
{
	@Override
	public void updateNextExecutionTime()
	{
		_nextExecutionTime = SunEquation.getNextTime(SunEquation.SUNSET);
		Schedule.LOG.info("next sunset: " + QUICK_DATE_FORMAT.format(_nextExecutionTime));
	}
}
