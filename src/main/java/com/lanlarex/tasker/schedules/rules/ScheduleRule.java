package com.lanlarex.tasker.schedules.rules;

import com.lanlarex.tasker.schedules.Schedule;
import com.dallelor.janoslib.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Json;

public class ScheduleRule extends ScheduleRuleBase
{
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	private final Schedule _schedule;

	private final int _startHour;
	private final int _startMinute;
	private long _dayStartOffset;

	private final int _endHour;
	private final int _endMinute;
	private long _dayEndOffset;
	private boolean _acrossMidnight;

	private final long _repeatIntervalMillis;

	private final DateRuleBase _dateRule;

	public ScheduleRule(Schedule schedule, Json scheduleRuleJson)
	{
		_schedule = schedule;

		Json timeOptionsJson = (Json)scheduleRuleJson.get("TimeOptions");
		{
			Json startJson = (Json)timeOptionsJson.get("Start");
			
			_startHour = startJson.getInt("Hour");
			_startMinute = startJson.getInt("Minute");

			// A RepeatInterval of zero or less means no repeat. End is then never read, and the
			// end time equals the start time.
			double repeatInterval = timeOptionsJson.getDouble("RepeatInterval");
			if(0 < repeatInterval)
			{
				String repeatIntervalUnits = timeOptionsJson.getString("RepeatIntervalUnits");
				switch(repeatIntervalUnits)
				{
					case "Seconds":
						// Fractional intervals are kept, e.g. 1.5 Minutes gives 90000 ms.
						// Unrecognised units fall back to one day.
						_repeatIntervalMillis = (long)(repeatInterval * 1000);
						break;

					case "Minutes":
						_repeatIntervalMillis = (long)(repeatInterval * 1000 * 60);
						break;

					case "Hours":
						_repeatIntervalMillis = (long)(repeatInterval * 1000 * 60 * 60);
						break;

					default:
						_repeatIntervalMillis = (1000L * 60 * 60 * 24);
						break;
				}

				Json endJson = (Json)timeOptionsJson.get("End");
				
				_endHour = endJson.getInt("Hour");
				_endMinute = endJson.getInt("Minute");
			}
			else
			{
				/* no repeat, the rule ends where it starts */
				_endHour = _startHour;
				_endMinute = _startMinute;

				_repeatIntervalMillis = (1000L * 60 * 60 * 24);
			}
		}

		/* this is the offset within the day that the rule fires */
		_dayStartOffset = _startHour * (1000 * 60 * 60);
		// Offset in ms from start of day, e.g. 08:30 gives 8*3600000 + 30*60000 = 30600000. The
		// int products stay below 86400000, so they do not overflow.
		_dayStartOffset += _startMinute * (1000 * 60);

		/* if the rule repeats, set the offset when the rule stops running */
		_dayEndOffset = _endHour * (1000 * 60 * 60);
		_dayEndOffset += _endMinute * (1000 * 60);
		// Equal start and end, which includes every non-repeating rule, make the window last a
		// full 24 hours, less one ms, so that the next day's start is left to the date rule.
		if(_dayEndOffset == _dayStartOffset)
		{
			/* go for the entire day rolls around */
			_dayEndOffset += (1000L * 60 * 60 * 24) - 1;
		}

		/* If the schedule end time is before it starts, then the schedule extends past
		 * midnight (into the next day).
		 * The event start time is then treated as the previous day when the next
		 * execution time is computed.
		 */
		if(_dayEndOffset < _dayStartOffset)
		{
			Schedule.LOG.info("Crosses midnight");
			_acrossMidnight = true;
		}



		Json dateOptionsJson = (Json)scheduleRuleJson.get("DateOptions");
		_dateRule = DateRuleFactory.getRule(dateOptionsJson);
	}

	@Override
	public void updateNextExecutionTime()
	{
		long startOfDay = DateUtils.getStartOfDay();
		_nextExecutionTime = getNextExecutionTime(startOfDay);
	}

	private long getNextExecutionTime(long startOfDay)
	{
		long nextExecutionTime;
		long now = System.currentTimeMillis();

		/* check today */
		nextExecutionTime = _dateRule.getNextValidDayStart(startOfDay);
			
		/* add in the offset if it's a valid day */
		nextExecutionTime += _dayStartOffset;

		/**
		 * Schedule crosses midnight, so it is treated as starting the previous day
		 */
		if(_acrossMidnight)
		{
			// Moves the start back one day so that a window ending after midnight is taken as
			// having begun yesterday.
			nextExecutionTime -= (1000 * 60 * 60 * 24);
		}

		long dayEndTime = startOfDay + _dayEndOffset;

		/* check if the time already passed for today, and then check for a good time repeating today */
		if(0 < _repeatIntervalMillis && !(_dateRule instanceof OneTimeDateRule))
		{
			long savedNextExecutionTime = nextExecutionTime;
			// Steps forward by the interval until the time is no longer in the past.
			while(now > nextExecutionTime)
			{
				/* advance by the next interval */
				nextExecutionTime += _repeatIntervalMillis;

				/* if the next time is past the end time for repeating, 
				 * then use the start time for the next valid day
				 */
				if(dayEndTime >= savedNextExecutionTime && dayEndTime < nextExecutionTime)
				{
					/**
					 * Schedule crosses midnight, restart at today's start time
					 */
					if(_acrossMidnight)
					{
						nextExecutionTime = startOfDay + _dayStartOffset;
					}
					else
					{
						/**
						 * Recursion is needed here in case the next valid day has a
						 * starting offset that's actually in the past.
						 * Digging again from the next day considers the offset, checks
						 * whether that's in the past and then tries the following
						 * valid date.
						 */
						nextExecutionTime = getNextExecutionTime(startOfDay + (1000 * 60 * 60 * 24));
					}
				}

				/* save this time for next compare */
				savedNextExecutionTime = nextExecutionTime;
			}
		}

		return nextExecutionTime;
	}
}
