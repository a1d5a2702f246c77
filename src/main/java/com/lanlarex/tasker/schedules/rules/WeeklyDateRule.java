package com.lanlarex.tasker.schedules.rules;

import com.dallelor.janoslib.utils.DateUtils;

import java.util.Calendar;
import java.util.Json;

/**
 * Valid on the days named in Days, a string of day abbreviations such as "MonWedFri", matched
 * ignoring case as date.isDay matches them.
 */
public class WeeklyDateRule extends DateRuleBase
{
	private final String _days;

	public WeeklyDateRule(Json dateOptionsJson)
	{
		_days = dateOptionsJson.getString("Days").toLowerCase();

		// Without a single day the search for the next valid day would never end.
		boolean anyDay = false;
		for (String dayAbbrv : DateUtils.DAYS_OF_WEEK_ABBRV_ARRAY)
		{
			anyDay |= isDay(dayAbbrv);
		}
		if (!anyDay)
		{
			throw new IllegalArgumentException("no day of the week in Days: " + _days);
		}
	}

	private boolean isDay(String dayAbbrv)
	{
		return -1 != _days.indexOf(dayAbbrv.toLowerCase());
	}

	@Override
	public long getNextValidDayStart(long startOfDay)
	{
		Calendar calendar = getDayStart(startOfDay);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
		while (!isDay(DateUtils.DAYS_OF_WEEK_ABBRV_ARRAY[calendar.get(Calendar.DAY_OF_WEEK) - 1]))
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		return calendar.getTimeInMillis();
	}
}
