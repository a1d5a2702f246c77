package com.lanlarex.tasker.schedules.rules.sunequation;

import com.lanlarex.tasker.Config;

/**
 * The sunrise equation: when the sun's upper edge crosses the horizon, on the Julian days
 * counted by JulianDateUtils.
 */
public class SunEquation
{
	public static final int SUNRISE = -1;
	public static final int SUNSET = 1;

	/**
	 * Returns the Julian date of sunrise (SUNRISE) or sunset (SUNSET) on day n, counted in days
	 * from 1 Jan 2000, at latitude (north positive) and longitude (east positive). A day when
	 * the sun never crosses the horizon gives NaN.
	 */
	public static double getJulianDate(int n, double latitude, double longitude, int riseOrSet)
	{
		// mean solar noon
		double meanSolarTime = n - longitude / 360;
		double meanAnomaly = (357.5291 + 0.98560028 * meanSolarTime) % 360;
		double m = Math.toRadians(meanAnomaly);
		double center = 1.9148 * Math.sin(m) + 0.0200 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
		double eclipticLongitude = Math.toRadians((meanAnomaly + center + 180 + 102.9372) % 360);
		double solarTransit = 2451545.0 + meanSolarTime + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * eclipticLongitude);
		double declination = Math.asin(Math.sin(eclipticLongitude) * Math.sin(Math.toRadians(23.4397)));

		// -0.833 degrees allows for refraction and the sun's radius
		double phi = Math.toRadians(latitude);
		double hourAngle = Math.toDegrees(Math.acos((Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(declination))
				/ (Math.cos(phi) * Math.cos(declination))));

		return solarTransit + riseOrSet * hourAngle / 360;
	}

	/**
	 * Returns the time of the next sunrise or sunset after now at Config's latitude and
	 * longitude, trying yesterday first, then the days after.
	 */
	public static long getNextTime(int riseOrSet)
	{
		long now = System.currentTimeMillis();

		// Starts a day early, in case the place is far enough east of the unit's time zone that
		// its next crossing belongs to its local yesterday. A day without the crossing (NaN)
		// falls back to 1970, which is skipped like a time already past.
		for (int n = JulianDateUtils.getJulianDate() - 1; ; n++)
		{
			long time = JulianDateUtils.getDateFromJulianDate(getJulianDate(n, Config.getLatitude(), Config.getLongitude(), riseOrSet)).getTime();

			if (now < time)
			{
				return time;
			}
		}
	}
}
