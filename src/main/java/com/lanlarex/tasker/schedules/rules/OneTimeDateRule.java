package com.lanlarex.tasker.schedules.rules;

import java.text.SimpleDateFormat;
import java.util.Json;

/**
 * Valid only on its Date (yyyy-MM-dd). ScheduleRule never repeats it, so a date in the past
 * never runs.
 */
public class OneTimeDateRule extends DateRuleBase
{
	private final long _dayStart;

	public OneTimeDateRule(Json dateOptionsJson) throws Exception
	{
		_dayStart = new SimpleDateFormat("yyyy-MM-dd").parse(dateOptionsJson.getString("Date")).getTime();
	}

	@Override
	public long getNextValidDayStart(long startOfDay)
	{
		return _dayStart;
	}
}
