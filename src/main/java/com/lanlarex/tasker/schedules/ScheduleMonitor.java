/*
 * Runs a single background thread that, about once a second, checks the rules of every loaded
 * schedule and executes those that came due since the previous pass. Each due rule triggers
 * Schedule.execute and is then told to update its next execution time.
 */
package com.lanlarex.tasker.schedules;

import com.lanlarex.tasker.schedules.rules.ScheduleRuleBase;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.text.QuickDateFormat;

import java.util.ArrayList;

public class ScheduleMonitor implements Runnable {
	private static final QuickDateFormat QUICK_DATE_FORMAT = new QuickDateFormat("MM-dd-yy HH:mm:ss");
	private static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(Application.getAppName() + "_schedules.log"));
	private static final ScheduleMonitor INSTANCE = new ScheduleMonitor();
	private static Thread _thread = null;

	public static void start() {
		if (null == _thread) {
			_thread = new Thread(INSTANCE);
			_thread.setName(ScheduleMonitor.class.getName());
			_thread.start();
		}
	}

	@Override
	public void run() {
		long now;
		long elapsed;
		long sleepTime;
		// Starting at Long.MAX_VALUE makes the first pass fire nothing, so times already past at
		// startup are skipped.
		long lastCheck = Long.MAX_VALUE;
		long nextExecutionTime;
		ArrayList<Schedule> schedules;
		ArrayList<ScheduleRuleBase> scheduleRules;

		LOG.info("Schedule Monitor Starting...");

		while(true) {
			now = System.currentTimeMillis();
			schedules = ScheduleCollection.getSchedules();

			for (Schedule schedule : schedules) {
				if (!schedule.isUnloaded()) {
					scheduleRules = schedule.getScheduleRules();

					for (ScheduleRuleBase scheduleRule : scheduleRules) {
						if (null != scheduleRule) {
							nextExecutionTime = scheduleRule.getNextExecutionTime();

							// The check windows are contiguous. With lastCheck 10000 and now
							// 11000, a time of 10500 fires, but 10000 does not, since the previous
							// pass already covered it.
							if (lastCheck < nextExecutionTime && nextExecutionTime <= now) {
								schedule.execute();
								scheduleRule.updateNextExecutionTime();
							}
						}
					}
				}
			}

			lastCheck = now;

			try {
				elapsed = System.currentTimeMillis() - now;
				sleepTime = 1000l - elapsed;

				// The loop aims for a one-second cycle but always sleeps at least 250 ms: a 300 ms
				// pass sleeps 700 ms, and a 900 ms pass sleeps 250 ms.
				if (250l > sleepTime) {
					sleepTime = 250l;
				}

				Thread.sleep(sleepTime);
			} catch (InterruptedException ex) { }
		}
	}
}
