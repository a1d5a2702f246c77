/*
 * Tests the date handling of schedule rules built by ScheduleRuleFactory, and the sun rules.
 * Weekly and one-time rules are compared with exact local times from the day helper. SunEquation
 * is checked against known sunrise and sunset instants, and SunriseRule and SunsetRule must fall
 * within a day after now at the place Config reads from the registry.
 */
package com.lanlarex.tasker.schedules.rules;

import com.lanlarex.tasker.Config;
import com.lanlarex.tasker.schedules.rules.sunequation.JulianDateUtils;
import com.lanlarex.tasker.schedules.rules.sunequation.SunEquation;
import com.dallelor.janoslib.utils.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScheduleRulesTest
{
	@TempDir
	File dir;

	@BeforeEach
	void device()
	{
		System.setProperty("janos.dir", dir.getPath());
	}

	private static ScheduleRuleBase rule(String dateOptions, int hour, int minute)
	{
		// Passes null as the first argument and a Schedule JSON with a fixed start and
		// RepeatInterval 0, so only dateOptions varies.
		return ScheduleRuleFactory.getRule(null, new Json(String.format("{\"ScheduleType\":\"Schedule\",\"TimeOptions\":"
				+ "{\"Start\":{\"Hour\":%d,\"Minute\":%d},\"RepeatInterval\":0},\"DateOptions\":{%s}}", hour, minute, dateOptions)));
	}

	/** today + days at hour:minute, local time */
	private static long day(int days, int hour, int minute)
	{
		Calendar calendar = Calendar.getInstance();
		// add rolls over month and year as needed; the set below keeps that date and replaces only
		// the time.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
		// The six-field set leaves milliseconds as they were, so they are zeroed to match rule
		// times exactly.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	@Test
	void weeklyRunsOnlyOnListedDays()
	{
		String[] days = DateUtils.DAYS_OF_WEEK_ABBRV_ARRAY;
		// DAY_OF_WEEK counts from 1, so subtracting 1 gives a 0-based index into the abbreviations
		// array.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// today's 00:00 has passed, so the next run is a week on, not tomorrow
		assertEquals(day(7, 0, 0), rule("\"DateRecurranceType\":\"Weekly\",\"Days\":\"" + days[today] + "\"", 0, 0).getNextExecutionTime());
		// Listing the day four days on before the one two days on must still give the nearer one,
		// two days on at 06:30.
		assertEquals(day(2, 6, 30), rule("\"DateRecurranceType\":\"Weekly\",\"Days\":\"" + days[(today + 4) % 7]
				+ days[(today + 2) % 7] + "\"", 6, 30).getNextExecutionTime());
	}

	@Test
	void oneTimeRunsOnlyOnItsDate()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// A date of tomorrow gives tomorrow at the start time.
		assertEquals(day(1, 10, 30), rule("\"DateRecurranceType\":\"None\",\"Date\":\"" + format.format(day(1, 0, 0)) + "\"", 10, 30).getNextExecutionTime());
		// a time passed today stays in the past, where the monitor never runs it
		assertEquals(day(0, 0, 0), rule("\"DateRecurranceType\":\"None\",\"Date\":\"" + format.format(day(0, 0, 0)) + "\"", 0, 0).getNextExecutionTime());
	}

	private static void assertNear(String expected, double julianDate)
	{
		// Converts the Julian date to a Date and compares it with the UTC instant, within 3
		// minutes.
		long off = JulianDateUtils.getDateFromJulianDate(julianDate).getTime() - Instant.parse(expected).toEpochMilli();
		assertTrue(Math.abs(off) < 3 * 60000, expected + " off by " + off + " ms");
	}

	@Test
	void sunriseAndSunsetAgreeWithTheAlmanac() throws Exception
	{
		// New York, 21 June 2024: sunrise 05:25, sunset 20:31 EDT
		int n = (int) ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), LocalDate.of(2024, 6, 21));
		// n is the number of days since 1 January 2000, which is the day number getJulianDate
		// takes.
		assertNear("2024-06-21T09:25:00Z", SunEquation.getJulianDate(n, 40.7128, -74.0060, SunEquation.SUNRISE));
		// The evening sunset in EDT falls after midnight UTC, so the expected instant is on the
		// next day.
		assertNear("2024-06-22T00:31:00Z", SunEquation.getJulianDate(n, 40.7128, -74.0060, SunEquation.SUNSET));

		// the rules give the next sunrise and sunset after now at Config's place
		Files.writeString(new File(dir, "registry").toPath(), "AppData/Tasker/Latitude=40.7128\nAppData/Tasker/Longitude=-74.0060\n");
		// Config.init reads the latitude and longitude just written to the registry.
		Config.init();
		long now = System.currentTimeMillis();
		for (ScheduleRuleBase sunRule : new ScheduleRuleBase[] { new SunriseRule(), new SunsetRule() })
		{
			long next = sunRule.getNextExecutionTime();
			// Each rule's next time must lie after now and within one day plus a 5-minute margin.
			assertTrue(now < next && next < now + 24 * 3600000L + 5 * 60000, "next at " + Instant.ofEpochMilli(next));
		}
	}
}
