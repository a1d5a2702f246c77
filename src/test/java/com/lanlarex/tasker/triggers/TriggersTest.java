/*
 * Checks that triggers of a loaded workspace fire their task as device inputs, relays, a
 * temperature probe and a control panel change. setUp lists a probe and a panel in the device
 * order, gives them starting values and starts ExternalDeviceMap. Each test then loads one
 * workspace with the single task T, the signals In1, In2, Relay2 and Temp and its own triggers,
 * writes new device values and checks firing counts through waitCount and fired. The inputs and
 * outputs values are bitmasks with channel 1 in the lowest bit, so 3 is channels 1 and 2. The
 * loaded workspace is kept so tearDown can stop it.
 */
package com.lanlarex.tasker.triggers;

import com.dallelor.janoslib.externalio.controlpanel.ControlPanel;
import com.dallelor.janoslib.system.Application;
import com.lanlarex.janoslib.externalmodules.ExternalDeviceMap;
import com.lanlarex.tasker.TaskerMain;
import com.lanlarex.tasker.TestWorkspace;
import com.lanlarex.tasker.workspaces.WorkspaceFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Field;

import static com.lanlarex.tasker.TestWorkspace.*;
import static org.junit.jupiter.api.Assertions.*;

class TriggersTest {
    /**
     * Paths of the probe and panel value files under the temporary folder, named by the device
     * identifiers given in setUp.
     */
    static final String PROBE = "externals/5A0000012F4B1C28", PANEL = "externals/1100000000000AFA";
    @TempDir File tmp;
    WorkspaceFile workspaceFile;

    @BeforeEach void setUp() throws Exception {
        device(tmp, "Externals/DeviceOrder/Type28_1=5A0000012F4B1C28\nExternals/DeviceOrder/TypeFA_1=1100000000000AFA\n");
        set(PROBE, "4001"); // 20 C
        set(PANEL, "0000");
        ExternalDeviceMap.start();
    }

    @AfterEach void tearDown() {
        if (null != workspaceFile) workspaceFile.stop();
    }

    /**
     * Each call replaces workspaceFile, so tearDown stops only the workspace loaded last; every
     * test here loads once.
     */
    void load(String triggers) throws Exception {
        workspaceFile = TestWorkspace.load(tmp, "triggers", "'TaskList':[" + task("T") + "],'SignalList':[" + signal("In1", "DIN", 1, "State") + ","
                + signal("In2", "DIN", 2, "State") + "," + signal("Relay2", "ROUT", 2, "State") + "," + signal("Temp", "type28", 1, "c")
                + "],'TriggerList':[" + triggers + "]", false);
    }

    void set(String name, String value) throws Exception {
        write(new File(tmp, name), value);
    }

    /**
     * Builds a DiscreteSignalTrigger for task T on one signal and state; reset is the reset JSON,
     * or null, passed on unchanged.
     */
    static String din(String name, String state, String signal, String reset) {
        return trigger(name, "T", "DiscreteSignalTrigger", "{\"State\":\"" + state + "\",\"Signal\":{\"Name\":\"" + signal + "\"}}", reset);
    }

    @Test void inputTriggersFireForHighLowEitherAndAnyInput() throws Exception {
        // a profile whose trigger fails to build does not stop the others
        load(trigger("Bad", "T", "NoSuchTrigger", "{}", "{\"Type\":\"NullReset\",\"GUID\":\"r\",\"Params\":{}}") + ","
                + din("High", "high", "In1", null) + "," + din("Low", "low", "In1", null) + "," + din("Either", "either", "In1", null) + ","
                + din("Any", "high", "Any Input", null));
        set("inputs", "1");
        // inputs 1 raises In1, so High, Either and Any fire once and Low does not; inputs 0 then
        // fires Low and Either again; inputs 4 raises only the third input, so Any fires a second
        // time while In1 stays low and Either stays at 2.
        assertEquals(1, waitCount("High", 1));
        assertEquals(0, fired("Low"));
        assertEquals(1, fired("Either"));
        assertEquals(1, fired("Any"));
        set("inputs", "0");
        assertEquals(1, waitCount("Low", 1));
        assertEquals(1, fired("High"));
        assertEquals(2, fired("Either"));
        set("inputs", "4");
        assertEquals(2, waitCount("Any", 2));
        assertEquals(2, fired("Either"));
    }

    @Test void relayTriggerFiresOnItsRelay() throws Exception {
        load(din("Relay", "high", "Relay2", null));
        set("outputs", "1");
        // outputs 1 closes only relay 1, so the trigger on Relay2 must not fire; 3 adds relay 2
        // and fires it.
        assertEquals(0, waitCount("Relay", 0));
        set("outputs", "3");
        assertEquals(1, waitCount("Relay", 1));
    }

    @Test void continuousTriggerFiresOnThresholdAndContinuousResetRearms() throws Exception {
        load(trigger("Hot", "T", "ContinuousSignalTrigger", "{\"Signal\":{\"Name\":\"Temp\"},\"Comparator\":\">\",\"Value\":30}",
                "{\"Type\":\"ContinuousSignalReset\",\"GUID\":\"r\",\"Params\":{\"Signal\":{\"Name\":\"Temp\"},\"Comparator\":\"<\",\"Value\":25}}") + ","
                + trigger("Orphan", "T", "ContinuousSignalTrigger", "{\"Signal\":{\"Name\":\"Temp\"},\"Comparator\":\">\",\"Value\":30}",
                "{\"Type\":\"ContinuousSignalReset\",\"GUID\":\"r\",\"Params\":{\"Signal\":{\"Name\":\"Nope\"},\"Comparator\":\"<\",\"Value\":25}}"));
        // The log is under the working directory, not the temporary folder, so it may already hold
        // lines from earlier runs; the count is a baseline for the final check.
        long orphanErrors = count(new File("logs"), Application.getAppName() + "_triggers.log", "error checking Orphan");
        assertEquals(0, waitCount("Hot", 0));
        set(PROBE, "3002"); // 35 C
        // 35 C passes the > 30 threshold; the 500 ms sleep shows no second firing while the
        // trigger is held, and only after 20 C falls below the < 25 reset does 35 C fire it again.
        assertEquals(1, waitCount("Hot", 1));
        Thread.sleep(500);
        assertEquals(1, fired("Hot")); // held until reset
        set(PROBE, "4001");
        Thread.sleep(600);
        set(PROBE, "3002");
        assertEquals(2, waitCount("Hot", 2));
        assertEquals(1, fired("Orphan")); // its reset has no signal to read: held, and no error each pass
        assertEquals(orphanErrors, count(new File("logs"), Application.getAppName() + "_triggers.log", "error checking Orphan"));
    }

    @Test void delayedNullAndDiscreteResetsRearm() throws Exception {
        load(din("Delayed", "either", "In1", "{\"Type\":\"DelayedReset\",\"GUID\":\"r\",\"Params\":{\"DelayTime\":1.5}}") + ","
                + din("Null", "either", "In2", "{\"Type\":\"NullReset\",\"GUID\":\"r\",\"Params\":{}}") + ","
                + din("Latch", "high", "In1", "{\"Type\":\"DiscreteSignalReset\",\"GUID\":\"r\",\"Params\":{\"State\":\"high\",\"Signal\":{\"Name\":\"In2\"}}}"));
        set("inputs", "1");
        // Delayed fires on either edge, but the falling edge within its 1.5 s delay does not fire
        // it; after the sleep, the next rise does.
        assertEquals(1, waitCount("Delayed", 1));
        set("inputs", "0");
        assertEquals(1, waitCount("Delayed", 1)); // within its delay
        Thread.sleep(1500);
        set("inputs", "1");
        assertEquals(2, waitCount("Delayed", 2));
        // Latch waits for its reset, In2 going high; inputs 3 does that and also fires Null on
        // In2, whose NullReset lets inputs 1 (In2 falling) fire it again; In1 then falls and rises
        // to fire Latch a second time.
        assertEquals(1, fired("Latch")); // held: In2 has not gone high
        set("inputs", "3");
        assertEquals(1, waitCount("Null", 1));
        set("inputs", "1");
        assertEquals(2, waitCount("Null", 2)); // re-armed at the next pass
        set("inputs", "0");
        Thread.sleep(300);
        set("inputs", "1");
        assertEquals(2, waitCount("Latch", 2)); // re-armed by In2 going high
    }

    @Test void controlPanelSwitchTriggersFire() throws Exception {
        // Puts a new ControlPanel into the private _controlPanel field of TaskerMain.INSTANCE by
        // reflection, before the workspace with the switch triggers is loaded.
        Field controlPanel = TaskerMain.class.getDeclaredField("_controlPanel");
        controlPanel.setAccessible(true);
        controlPanel.set(TaskerMain.INSTANCE, new ControlPanel());
        load(trigger("Single", "T", "ControlPanelSingleSwitchTrigger", "{\"Switch\":2}", null) + ","
                + trigger("Multi", "T", "ControlPanelMultiSwitchTrigger", "{\"Switches\":5}", null));
        set(PANEL, "0200");
        // 0200 puts switch 2 down (bit 1, just as 0700 below is switches 1 to 3) and fires Single;
        // 0100 lifts it so the next press counts again.
        assertEquals(1, waitCount("Single", 1));
        set(PANEL, "0100");
        Thread.sleep(300);
        set(PANEL, "0700"); // 1, 2 and 3 down: more than the set
        assertEquals(2, waitCount("Single", 2));
        // Multi's set is 5, switches 1 and 3; 0700 also has switch 2 down, so it does not match,
        // while the later 0500 is exactly the set and fires it.
        assertEquals(0, fired("Multi"));
        set(PANEL, "0600"); // switch 2 held
        // Switch 2 stays down from 0700, so this is no new press and Single stays at 2.
        assertEquals(2, waitCount("Single", 2));
        set(PANEL, "0500");
        assertEquals(1, waitCount("Multi", 1));
    }
}
