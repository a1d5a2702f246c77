/*
 * Date rule under which every day is valid, so the next valid day is the given day itself.
 */
package com.lanlarex.tasker.schedules.rules;

import java.util.Json;

/**
 * Every day is valid.
 */
public class DailyDateRule extends DateRuleBase
{
	public DailyDateRule(Json dateOptionsJson)
	{
	}

	@Override
	public long getNextValidDayStart(long startOfDay)
	{
		return getDayStart(startOfDay).getTimeInMillis();
	}
}
