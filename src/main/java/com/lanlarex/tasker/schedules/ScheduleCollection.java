package com.lanlarex.tasker.schedules;

import java.util.ArrayList;

public class ScheduleCollection {
	/**
	 * Every public method locks on this list.
	 */
	private static final ArrayList<Schedule> Collection = new ArrayList<Schedule>();

	/**
	 * Matches names ignoring case. A schedule that failed to load may have no name.
	 */
	private static boolean findScheduleByName(String name) {
		for (Schedule s : Collection) {
			if (null != s.Name && s.Name.equalsIgnoreCase(name)) {
				return true;
			}
		}

		return false;
	}

	private ScheduleCollection() { }

	public static void clear() {
		synchronized (Collection) {
			Schedule.LOG.info("clearing schedule collection");
			Collection.clear();
		}
	}

	public static ArrayList<Schedule> getSchedules() {
		synchronized (Collection) {
			// Returns a shallow copy so callers can iterate without holding the lock while
			// schedules are added or removed.
			return (ArrayList<Schedule>) Collection.clone();
		}
	}

	public static void put(Schedule schedule) {
		synchronized (Collection) {
			ScheduleCollection.findScheduleByName(schedule.Name);
			Schedule.LOG.info(String.format("adding %s (%s) to collection", schedule.Name, schedule.GUID));
			Collection.add(schedule);
			System.out.println(String.format("schedule count: %d", Collection.size()));
		}
	}

	public static void remove(Schedule schedule) {
		synchronized (Collection) {
			Collection.remove(schedule);
		}
	}
}
