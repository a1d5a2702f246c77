/*
 * Date helpers built on a fixed epoch of local midnight, January 1, 2000 (Date takes years from
 * 1900 and zero-based months). getJulianDate counts whole days since that epoch, and
 * getDateFromJulianDate turns an astronomical Julian date into a Date.
 */
package com.lanlarex.tasker.schedules.rules.sunequation;

import java.util.Date;

public class JulianDateUtils
{
	/**
	 * Get the number of days between January 1st, 2000 (Jan 1, 2000) and now
	 */
	public static int getJulianDate()
	{
		Date epoch = new Date(100, 0, 1, 0, 0, 0);

		long daysPastMillis = (System.currentTimeMillis() - epoch.getTime());
		System.out.println("daysPastMillis: " + daysPastMillis);
		
		// Integer division drops any partial day.
		int daysPast = (int)(daysPastMillis / (1000L * 60 * 60 * 24));
		System.out.println("daysPast: " + daysPast);
		
		return daysPast;
	}
	
	public static Date getDateFromJulianDate(double julianDate)
	{
		int daysPast = (int)julianDate;
		// 2451545 is the Julian date of noon on January 1, 2000. For 2451545.5 this gives 0 days,
		// and noon plus half a day lands on the next midnight.
		int daysPast2000 = daysPast - 2451545;
		
		Date year2000Date = new Date(100, 0, 1, 0, 0, 0);
		long timeInMillis = year2000Date.getTime();
		
		/* Julian days begin at noon */
		long millisAtNoon = timeInMillis + (1000 * 60 * 60 * 12);
		long daysMillis = daysPast2000 * (1000L * 60 * 60 * 24);
		millisAtNoon += daysMillis;
		
		double fractionalPart = julianDate - daysPast;
		double secondsIntoDay = 86400 * fractionalPart;
		long millis = (long)(millisAtNoon + secondsIntoDay * 1000.0);
		
		// getTimezoneOffset returns minutes in the opposite sign to the UTC-to-local shift, so it
		// is negated and converted to milliseconds.
		long timezoneOffset = (year2000Date.getTimezoneOffset() * -1) * 1000 * 60;
		millis += timezoneOffset;
	
		return new Date(millis);
	}
}
