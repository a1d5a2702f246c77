/*
 * Keeps a process-wide list of loaded schedules, guarded by locking on the list itself.
 * ScheduleConfiguration adds schedules, unload removes them, and ScheduleMonitor reads them
 * through getSchedules.
 */
package com.lanlarex.tasker.schedules;

import java.util.ArrayList;

public class ScheduleCollection {
	private static final ArrayList<Schedule> COLLECTION = new ArrayList<Schedule>();

	/**
	 * Matches names ignoring case. A schedule that failed to load may have no name.
	 */
	private static boolean findScheduleByName(String name) {
		for (Schedule s : COLLECTION) {
			if (null != s.Name && s.Name.equalsIgnoreCase(name)) {
				return true;
			}
		}

		return false;
	}

	private ScheduleCollection() { }

	public static void clear() {
		synchronized (COLLECTION) {
			Schedule.LOG.info("clearing schedule collection");
			COLLECTION.clear();
		}
	}

	public static ArrayList<Schedule> getSchedules() {
		synchronized (COLLECTION) {
			// Returns a shallow copy taken under the lock, so callers can iterate while schedules
			// are added or removed. Entries in the copy may already be unloaded.
			return (ArrayList<Schedule>) COLLECTION.clone();
		}
	}

	public static void put(Schedule schedule) {
		synchronized (COLLECTION) {
			ScheduleCollection.findScheduleByName(schedule.Name);
			Schedule.LOG.info(String.format("adding %s (%s) to collection", schedule.Name, schedule.GUID));
			COLLECTION.add(schedule);
			System.out.println(String.format("schedule count: %d", COLLECTION.size()));
		}
	}

	public static void remove(Schedule schedule) {
		synchronized (COLLECTION) {
			COLLECTION.remove(schedule);
		}
	}
}
