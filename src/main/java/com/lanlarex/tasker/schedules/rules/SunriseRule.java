package com.lanlarex.tasker.schedules.rules;

import com.lanlarex.tasker.schedules.Schedule;
import com.lanlarex.tasker.schedules.rules.sunequation.SunEquation;

/**
 * Runs at the next sunrise at the unit's latitude and longitude.
 */
public class SunriseRule extends ScheduleRuleBase
{
	@Override
	public void updateNextExecutionTime()
	{
		_nextExecutionTime = SunEquation.getNextTime(SunEquation.SUNRISE);
		Schedule.LOG.info("next sunrise: " + QUICK_DATE_FORMAT.format(_nextExecutionTime));
	}
}
