/*
 * Checks that a watched workspaces folder keeps the global collections in step with its files: a
 * new file loads its devices, tasks, signals, schedules and triggers, an edit replaces them, and a
 * deletion unloads them. Each test creates WorkspaceDirectory on the folder before
 * FileSystemMonitor.start; the second test writes its files first, so the first scan must skip,
 * rename and upgrade them. tearDown stops watching the folder first, then stops and removes each
 * loaded workspace and stops watching its file.
 */
package com.lanlarex.tasker.workspaces;

import com.lanlarex.tasker.FileSystemMonitor;
import com.lanlarex.tasker.devices.DeviceCollection;
import com.lanlarex.tasker.schedules.ScheduleCollection;
import com.lanlarex.tasker.signals.SignalProfilesCollection;
import com.lanlarex.tasker.tasks.TaskCollection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Json;

import static com.lanlarex.tasker.TestWorkspace.*;
import static org.junit.jupiter.api.Assertions.*;

class WorkspaceDirectoryTest {
    @TempDir File tmp;
    File dir;

    @BeforeEach void setUp() throws Exception {
        device(tmp, "");
        dir = new File(tmp, "workspaces");
        dir.mkdir();
    }

    /** Stops and drops every workspace of the folder, as a removed file is. */
    @AfterEach void tearDown() {
        FileSystemMonitor.removePath(dir);
        // Goes by the files still in the folder; a workspace whose file a test deleted is already
        // out of the collection and gives null.
        for (File file : dir.listFiles()) {
            WorkspaceFile workspaceFile = WorkspaceCollection.get(file.getPath());
            if (null != workspaceFile) {
                workspaceFile.stop();
                WorkspaceCollection.remove(workspaceFile);
                FileSystemMonitor.removePath(file);
            }
        }
    }

    /**
     * Every name carries the suffix s, so loading ws("b") over ws("a") in the same file shows
     * which items were replaced; the trigger fires T_s on either edge of In1 and its NullReset
     * re-arms it.
     */
    static String ws(String s) {
        return workspace("5.2", "'DeviceList':[{'Name':'D','GUID':'dev-" + s + "','Type':'EthernetDevice','Params':{'IpAddress':'127.0.0.1','Port':1}}],"
                + "'TaskList':[" + task("T_" + s) + "],'SignalList':[" + signal("In1", "DIN", 1, "State") + "],'TriggerList':["
                + trigger("Din_" + s, "T_" + s, "DiscreteSignalTrigger", "{'State':'either','Signal':{'Name':'In1'}}", "{'Type':'NullReset','GUID':'r','Params':{}}")
                + "],'ScheduleList':[{'Name':'S_" + s + "','GUID':'s','Params':{'Enabled':true,'TaskName':'T_" + s + "','Rules':[{'ScheduleType':'On Boot'}]}}],"
                + "'LoggerList':[{'Name':'L_" + s + "','GUID':'l','Params':{}}]");
    }

    static boolean hasSchedule(String name) {
        return ScheduleCollection.getSchedules().stream().anyMatch(s -> name.equals(s.Name));
    }

    @Test void droppedFileLoadsEditReloadsDeleteStops() throws Exception {
        new WorkspaceDirectory(dir);
        FileSystemMonitor.start();
        File a = new File(dir, "a.json");
        write(a, ws("a"));
        // Loading happens when the monitor sees the file, so each check waits for the collection
        // to change.
        assertTrue(waitFor(() -> WorkspaceCollection.containsKey(a.getPath())));
        assertNotNull(DeviceCollection.GLOBAL.getByDeviceGUID("dev-a"));
        assertNotNull(TaskCollection.GLOBAL.getByTaskName("T_a"));
        assertTrue(SignalProfilesCollection.GLOBAL.containsSignalProfileName("In1"));
        assertTrue(hasSchedule("S_a"));
        write(new File(tmp, "inputs"), "1");
        assertEquals(1, waitCount("Din_a", 1));

        // Editing the file to ws("b") replaces every item: T_a and dev-a are gone, and when In1
        // falls only Din_b fires, Din_a staying at 1.
        write(a, ws("b"));
        assertTrue(waitFor(() -> null != TaskCollection.GLOBAL.getByTaskName("T_b")));
        assertNull(TaskCollection.GLOBAL.getByTaskName("T_a"));
        assertNull(DeviceCollection.GLOBAL.getByDeviceGUID("dev-a"));
        assertNotNull(DeviceCollection.GLOBAL.getByDeviceGUID("dev-b"));
        write(new File(tmp, "inputs"), "0");
        assertEquals(1, waitCount("Din_b", 1));
        assertEquals(1, fired("Din_a"));
        // the reloaded workspace's monitor re-arms the trigger through its reset
        write(new File(tmp, "inputs"), "1");
        assertEquals(2, waitCount("Din_b", 2));

        // After deletion the schedule is gone, and a further edge of In1 no longer fires Din_b.
        assertTrue(a.delete());
        assertTrue(waitFor(() -> !WorkspaceCollection.containsKey(a.getPath())));
        assertFalse(hasSchedule("S_b"));
        write(new File(tmp, "inputs"), "0");
        assertEquals(2, waitCount("Din_b", 2));
    }

    @Test void firstScanSkipsDisabledRenamesSpacesAndUpgrades51() throws Exception {
        // Written before WorkspaceDirectory is created, so its first scan sees them: a name
        // starting with # is not loaded, a name with a space is renamed with an underscore, and a
        // 5.1 file is upgraded in place.
        write(new File(dir, "#off.json"), ws("off"));
        write(new File(dir, "my ws.json"), ws("sp"));
        File old = new File(dir, "old.json");
        // In this 5.1 trigger, Trigger and Reset carry no Type; the upgrade adds
        // DiscreteSignalTrigger and DiscreteSignalReset and sets Version to 5.2.
        write(old, workspace("5.1", "'TaskList':[" + task("T_old") + "],'SignalList':[" + signal("In1", "DIN", 1, "State") + "," + signal("In2", "DIN", 2, "State")
                + "],'TriggerList':[{'Name':'Old','GUID':'o','Params':{'Enabled':true,'TaskName':'T_old',"
                + "'Trigger':{'State':'high','Signal':{'Name':'In1','SelectedDevice':'DIN'}},'Reset':{'State':'high','Signal':{'Name':'In2','SelectedDevice':'DIN'}}}}]"));
        new WorkspaceDirectory(dir);
        FileSystemMonitor.start();

        assertFalse(WorkspaceCollection.containsKey(new File(dir, "#off.json").getPath()));
        assertNull(TaskCollection.GLOBAL.getByTaskName("T_off"));
        assertFalse(new File(dir, "my ws.json").exists());
        assertTrue(WorkspaceCollection.containsKey(new File(dir, "my_ws.json").getPath()));
        assertNotNull(TaskCollection.GLOBAL.getByTaskName("T_sp"));

        Json upgraded = new Json(new String(Files.readAllBytes(old.toPath())));
        assertEquals("5.2", upgraded.getString("Version"));
        // TriggerList reads back as a Json[] because all its items are objects.
        Json params = (Json) ((Json[]) upgraded.get("TriggerList"))[0].get("Params");
        assertEquals("DiscreteSignalTrigger", ((Json) params.get("Trigger")).getString("Type"));
        assertEquals("DiscreteSignalReset", ((Json) params.get("Reset")).getString("Type"));
        write(new File(tmp, "inputs"), "1");
        assertEquals(1, waitCount("Old", 1));

        // An edit reloads the upgraded workspace, which is not upgraded or written again.
        String upgradedMessage = "'old.json' workspace was upgraded";
        assertEquals(1, count(tmp, "pump.out", upgradedMessage));
        // The trailing space changes the file but not its JSON, so the edit reloads it; the 3.5 s
        // wait gives a second upgrade message time to appear, and the count must stay at 1.
        write(old, upgraded + " ");
        waitFor(tmp, "pump.out", "\"old.json\"", "workspace.loaded");
        Thread.sleep(3500);
        assertEquals(1, count(tmp, "pump.out", upgradedMessage));
    }
}
