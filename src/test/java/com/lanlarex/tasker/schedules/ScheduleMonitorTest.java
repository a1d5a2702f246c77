/*
 * Runs ScheduleMonitor against workspaces whose schedules name a task, counting "Schedule: <name>
 * is Executing <task>" lines in pump.out. One test times a no-repeat daily rule and a 2 s
 * repeating window across a minute boundary. The other checks that an On Boot rule runs once, only
 * for a workspace loaded with onBoot set, and not again on reload.
 */
package com.lanlarex.tasker.schedules;

import com.lanlarex.tasker.workspaces.WorkspaceFile;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.time.LocalTime;

import static com.lanlarex.tasker.TestWorkspace.count;
import static com.lanlarex.tasker.TestWorkspace.load;
import static com.lanlarex.tasker.TestWorkspace.task;
import static com.lanlarex.tasker.TestWorkspace.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class ScheduleMonitorTest
{
	@TempDir
	File dir;

	@BeforeEach
	void device()
	{
		System.setProperty("janos.dir", dir.getPath());
	}

	private static String schedule(String name, String rule)
	{
		// The task name is the schedule name with T in front, matching the tasks the tests load.
		return String.format("{\"Name\":\"%s\",\"GUID\":\"%s\",\"Params\":{\"Enabled\":true,\"TaskName\":\"T%s\",\"Rules\":[%s]}}", name, name, name, rule);
	}

	private static String daily(LocalTime start, int repeatSeconds, LocalTime end)
	{
		// Only hour and minute go into Start and End; the seconds of the given times are dropped.
		return String.format("{\"ScheduleType\":\"Schedule\",\"TimeOptions\":{\"Start\":{\"Hour\":%d,\"Minute\":%d},\"RepeatInterval\":%d,"
				+ "\"RepeatIntervalUnits\":\"Seconds\",\"End\":{\"Hour\":%d,\"Minute\":%d}},\"DateOptions\":{\"DateRecurranceType\":\"Daily\"}}",
				start.getHour(), start.getMinute(), repeatSeconds, end.getHour(), end.getMinute());
	}

	@Test
	void dailyRunsOnceAndAWindowRunsAtEachInterval() throws Exception
	{
		// Near midnight, adding minutes would wrap into the next day, so the test is skipped then.
		assumeTrue(LocalTime.now().isBefore(LocalTime.of(23, 55)));
		// leave the monitor time to take the schedules up before the minute turns
		while (50 <= LocalTime.now().getSecond())
		{
			Thread.sleep(500);
		}
		LocalTime now = LocalTime.now();
		// in two workspaces: loading the second keeps the first's schedule
		WorkspaceFile window = load(dir, "window", "'TaskList':[" + task("TWindow") + "],'ScheduleList':[" + schedule("Window", daily(now, 2, now.plusMinutes(2))) + "]", false);
		// Daily starts at the next whole minute with no repeat, and the sleep below waits past
		// that minute.
		WorkspaceFile workspaceFile = load(dir, "daily", "'TaskList':[" + task("TDaily") + "],'ScheduleList':[" + schedule("Daily", daily(now.plusMinutes(1), 0, now)) + "]", false);
		long start = System.currentTimeMillis();
		ScheduleMonitor.start();
		// Sleeps until the minute turns, plus 3 s; for example, at 12 s past the minute this is 48
		// + 3 = 51 s.
		Thread.sleep((60 - now.getSecond()) * 1000L + 3000);
		workspaceFile.stop();
		window.stop();
		// The elapsed whole seconds set the expected window count: one run per 2 s, allowing 2
		// either way.
		long seconds = (System.currentTimeMillis() - start) / 1000;
		// Gives the last run time to reach pump.out before the lines are counted.
		Thread.sleep(200);

		assertEquals(1, count(dir, "pump.out", "Schedule: Daily is Executing TDaily"));
		long windowRuns = count(dir, "pump.out", "Schedule: Window is Executing TWindow");
		assertTrue(Math.abs(windowRuns - seconds / 2) <= 2, windowRuns + " runs in " + seconds + " s");
	}

	@Test
	void onBootRunsAtLoadOnBootOnly() throws Exception
	{
		// an entry with no name fails to load, and does not stop the next one
		WorkspaceFile boot = load(dir, "boot", "'TaskList':[" + task("TBoot") + "],'ScheduleList':[{}," + schedule("Boot", "{'ScheduleType':'On Boot'}") + "]", true);
		waitFor(dir, "pump.out", "Schedule: Boot is Executing TBoot");
		// The final count of 1 for Boot shows that the reload did not run the rule a second time.
		boot.reload(); // as an edit of its file does
		boot.stop();

		// loaded later, the rule is kept, and the monitor never runs it
		WorkspaceFile later = load(dir, "later", "\"TaskList\":[" + task("TLater") + "],\"ScheduleList\":[" + schedule("Later", "{\"ScheduleType\":\"On Boot\"}") + "]", false);
		// Later was loaded with onBoot false, so after 2.5 s of monitoring no line may name
		// TLater.
		ScheduleMonitor.start();
		Thread.sleep(2500);
		later.stop();
		assertEquals(0, count(dir, "pump.out", "TLater"));
		assertEquals(1, count(dir, "pump.out", "Schedule: Boot is Executing TBoot"));
	}
}
