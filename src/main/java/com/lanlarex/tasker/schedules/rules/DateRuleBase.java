package com.lanlarex.tasker.schedules.rules;

import java.util.Calendar;

/**
 * Picks the days a ScheduleRule may run on.
 */
public abstract class DateRuleBase
{
	/**
	 * Returns the start of the first valid day on or after the day of startOfDay.
	 */
	public abstract long getNextValidDayStart(long startOfDay);

	/**
	 * ScheduleRule steps to the next day by adding 24 hours, which lands an hour off midnight
	 * across a daylight saving change, so the midnight nearest to the time is taken.
	 */
	protected static Calendar getDayStart(long startOfDay)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startOfDay + (1000L * 60 * 60 * 12));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
