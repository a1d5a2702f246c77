package com.dallelor.janoslib.externalio.controlpanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ControlPanelTest {
    @TempDir
    File dir;

    private void writeBlock(String address, String hex) throws Exception {
        Path temp = new File(dir, "block.tmp").toPath();
        Files.writeString(temp, hex);
        Files.move(temp, new File(dir, "externals/" + address).toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    @Test
    void theFirstPanelGivesTheLedsAndItsSwitchChangesReachTheListener() throws Exception {
        System.setProperty("janos.dir", dir.getPath());
        // listed out of order: TypeFA_1 is still the first panel
        Files.writeString(new File(dir, "registry").toPath(),
                "Externals/DeviceOrder/TypeFA_2=00000000000002FA\nExternals/DeviceOrder/TypeFA_1=00000000000001FA\n");
        new File(dir, "externals").mkdir();
        writeBlock("00000000000002FA", "0000");
        writeBlock("00000000000001FA", "0005");
        ControlPanel controlPanel = new ControlPanel();
        LinkedBlockingQueue<String> changes = new LinkedBlockingQueue<>();
        controlPanel.addSwitchListener((states, previousStates) -> changes.add(states + " " + previousStates));

        assertEquals(2, controlPanel.getPanelCount());
        assertEquals(5, controlPanel.getLeds());
        writeBlock("00000000000001FA", "0300");
        assertEquals("3 0", changes.poll(2, TimeUnit.SECONDS));
        writeBlock("00000000000001FA", "0200");
        assertEquals("2 3", changes.poll(2, TimeUnit.SECONDS));
    }
}
