/*
 * Drives whole tasks through the global task collection and checks their effects on device files
 * in a temporary folder, which setup points the janos.dir property at. Each test builds a
 * workspace with the TestWorkspace helpers, loads it through the local load, and runs tasks by
 * name with run. Relay states are read back from the outputs file as a bitmask with relay 1 in the
 * lowest bit, so 160 (128 + 32) is relays 6 and 8 closed. All tests share the static GLOBAL
 * collection, so each one loads its own workspace before running a task.
 */
package com.lanlarex.tasker.tasks;

import com.lanlarex.tasker.TestWorkspace;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import static com.lanlarex.tasker.TestWorkspace.*;
import static org.junit.jupiter.api.Assertions.*;

/** Tasks loaded from a workspace and run: relays, sequence, cancel, failure, the task collection. */
class TaskRunTest {
    @TempDir File dir;

    /**
     * The property is set before the files are written so the program reads this test's fresh
     * folder; the sixteen meters start at 1 to 16 so that a reset one shows as 0.
     */
    @BeforeEach void device() throws Exception {
        System.setProperty("janos.dir", dir.getPath());
        append(dir, "outputs", "160"); // relays 6 and 8 closed
        append(dir, "usagemeters", "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16");
    }

    /** Loads a workspace of the tasks (and devices) as the program does. */
    static void load(File dir, String name, String devices, String... tasks) throws Exception {
        TestWorkspace.load(dir, name, "'DeviceList':[" + devices + "],'TaskList':[" + String.join(",", tasks) + "]", false);
    }

    /**
     * A name with no task gives null from getByTaskName, so run then throws a
     * NullPointerException; a task that fails throws from execute itself.
     */
    static TaskResult run(String name, Scope scope) throws Throwable {
        return TaskCollection.GLOBAL.getByTaskName(name).execute("test", scope);
    }

    static String relay(String method, String params) {
        return action("RelayControl", method, params);
    }

    @Test void sequenceDrivesRelaysBlocksAndUsageMeter() throws Throwable {
        load(dir, "relays", "", task("tkRelays", seq(
                relay("SetState", "'Channel':1,'State':1"),
                relay("CloseRelay", "'Channel':'relayTwo'"), // from the scope
                relay("OpenRelay", "'Channel':1"),
                relay("PulseRelay", "'Channel':3,'Duration':0.3"),
                relay("SetBlock", "'Mask':'0x30','States':16"),
                relay("PulseBlock", "'Mask':'0x41','Duration':0.3"),
                relay("RoutResetUsageMeter", "'Channel':2"),
                action("Other", "Comment", "'Text':'done'"))));
        // The watcher polls the outputs file every 5 ms and keeps each distinct state, so pulses
        // already over when run returns can still be checked; the set is concurrent because the
        // watcher adds while the main thread reads.
        Set<String> seen = ConcurrentHashMap.newKeySet();
        Thread watcher = new Thread(() -> {
            while (!Thread.interrupted()) {
                // An interrupt either makes Thread.interrupted() true at the loop test or throws
                // out of sleep into the return, so the loop ends either way.
                try { seen.add(read(dir, "outputs").trim()); Thread.sleep(5); } catch (Exception e) { return; }
            }
        });
        watcher.start();
        Scope scope = new Scope();
        // The CloseRelay action names its channel 'relayTwo', which is resolved from this scope to
        // relay 2.
        scope.setVariable("relayTwo", 2);
        assertEquals(TaskResult.SUCCESS, run("TKRELAYS", scope));
        watcher.interrupt();
        // 160 +2 (relay 2) ; set block: relay 5 closed, 6 opened; relay 8 untouched
        assertEquals("146", read(dir, "outputs").trim());
        // 166 is 160 plus 6, relays 2 and 3: relay 2 was already closed and relay 3 was pulsed;
        // 211 is the final 146 plus 0x41 (65), relays 1 and 7 pulsed together.
        assertTrue(seen.contains("166"), "relay 3 pulsed: " + seen);
        assertTrue(seen.contains("211"), "relays 1 and 7 pulsed: " + seen);
        // relay 2's meter follows the 8 input meters
        assertEquals("1 2 3 4 5 6 7 8 9 0 11 12 13 14 15 16", read(dir, "usagemeters").trim());
    }

    @Test void cancelTaskStopsAPulseAndItsOwnSequence() throws Throwable {
        load(dir, "cancel", "",
                task("tkLong", seq(relay("PulseRelay", "'Channel':4,'Duration':30"), relay("CloseRelay", "'Channel':5"))),
                task("tkStop", action("Other", "CancelTask", "'TaskName':'tkLong'")),
                task("tkSelf", seq(action("Other", "CancelTask", "'TaskName':'tkSelf'"), relay("CloseRelay", "'Channel':5"))));
        // Holds either the runner's TaskResult or what it threw, so the main thread can check the
        // outcome after join.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread runner = new Thread(() -> {
            try { result.set(run("tkLong", null)); } catch (Throwable t) { result.set(t); }
        });
        runner.start();
        // 168 is 160 plus 8, relay 4 closed, so the 30 s pulse is under way before it is
        // cancelled.
        waitFor(dir, "outputs", "168");
        long start = System.currentTimeMillis();
        assertEquals(TaskResult.SUCCESS, run("tkStop", null));
        runner.join(5000);
        // Finishing well under the 30 s pulse shows the cancel cut the pulse short rather than
        // waiting it out.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals(TaskResult.CANCELLED, result.get());
        assertEquals("160", read(dir, "outputs").trim()); // opened again, relay 5 never closed

        // A task that cancels itself ends CANCELLED, and the CloseRelay after the cancel never
        // runs.
        assertEquals(TaskResult.CANCELLED, run("tkSelf", null));
        assertEquals("160", read(dir, "outputs").trim());
        assertFalse(Thread.currentThread().isInterrupted()); // the cancel does not outlive the run
    }

    @Test void badActionsFailTheTaskWithAReportedError() throws Throwable {
        load(dir, "bad", "",
                task("tkNoChannel", seq(relay("CloseRelay", "'Channel':1"), relay("PulseRelay", "'Duration':1"))),
                task("tkUnknown", action("Other", "NoSuchThing", "")));
        Throwable error = assertThrows(Exception.class, () -> run("tkNoChannel", null));
        String causes = "";
        // Joins the messages of the whole cause chain, since the task name and the missing-channel
        // text may sit at different levels.
        for (Throwable t = error; null != t; t = t.getCause()) causes += t.getMessage() + "; ";
        assertTrue(causes.contains("tkNoChannel") && causes.contains("Channel was given"), causes);
        // 161 is 160 plus relay 1, closed by the first action and kept after the second action
        // failed.
        assertEquals("161", read(dir, "outputs").trim());
        // an unknown method is reported when loading, and the task cannot run
        assertEquals(1, count(dir, "pump.out", "2010", "Unknown Other method: NoSuchThing"));
        assertThrows(Exception.class, () -> run("tkUnknown", null));
    }

    @Test void reloadingAWorkspaceKeepsTheSameNamedTaskOfAnother() throws Throwable {
        // first and second both define tkDup; reloading first without it drops tkOnlyFirst and
        // leaves second's tkDup, which the lower-case lookup still finds.
        load(dir, "first", "", task("tkDup"), task("tkOnlyFirst"));
        load(dir, "second", "", task("tkDup"));
        load(dir, "first", "", task("tkOther"));
        assertNull(TaskCollection.GLOBAL.getByTaskName("tkOnlyFirst"));
        assertEquals("second.json::tkDup", TaskCollection.GLOBAL.getByTaskName("tkdup").FullName);
    }
}
