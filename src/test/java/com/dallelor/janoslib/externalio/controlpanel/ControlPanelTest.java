/*
 * Checks that fpled placeholders read the LEDs of the first control panel in the device order,
 * even when the registry lists the second panel before it.
 */
package com.dallelor.janoslib.externalio.controlpanel;

import com.lanlarex.tasker.TaskerMain;
import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.tasks.Scope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ControlPanelTest {
    @TempDir
    File dir;

    @Test
    void textsShowTheFirstPanelsLeds() throws Exception {
        // The registry and the externals blocks are read from this temporary folder.
        System.setProperty("janos.dir", dir.getPath());
        // listed out of order: TypeFA_1 is still the first panel
        Files.writeString(new File(dir, "registry").toPath(),
                "Externals/DeviceOrder/TypeFA_2=00000000000002FA\nExternals/DeviceOrder/TypeFA_1=00000000000001FA\n");
        new File(dir, "externals").mkdir();
        Files.writeString(new File(dir, "externals/00000000000002FA").toPath(), "0000");
        Files.writeString(new File(dir, "externals/00000000000001FA").toPath(), "0005");
        // The private field is set by reflection so TaskerMain.INSTANCE holds a panel created only
        // after the files below it exist.
        Field controlPanel = TaskerMain.class.getDeclaredField("_controlPanel");
        controlPanel.setAccessible(true);
        controlPanel.set(TaskerMain.INSTANCE, new ControlPanel());

        // Only the first panel's block is nonzero, so the values 1 0 1 show that panel was read,
        // not the second.
        assertEquals("LED 1 0 1", TextReplacer.replace("LED {{fpled[1]}} {{fpled[2]}} {{fpled[3]}}", new Scope()));
    }
}
