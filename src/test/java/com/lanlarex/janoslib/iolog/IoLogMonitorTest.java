/*
 * Drives the digital inputs monitor through its inputs file and checks which events reach a
 * listener. The state found at start gives no event, and later each changed bit gives one event
 * with a 1-based channel, in channel order.
 */
package com.lanlarex.janoslib.iolog;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class IoLogMonitorTest {
    @TempDir
    File dir;

    @BeforeEach
    void setUp() {
        System.setProperty("janos.dir", dir.getPath());
    }

    private void writeInputs(int states) throws Exception {
        Path temp = new File(dir, "inputs.tmp").toPath();
        // The file is written under a temporary name and moved into place atomically, so the
        // monitor never reads it half written.
        Files.writeString(temp, states + "\n");
        Files.move(temp, new File(dir, "inputs").toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    private static void assertEvent(IoChannelEvent event, int channel, boolean state) {
        // Comparing one "channel state" string shows both values when either one differs.
        assertEquals(channel + " " + state, event.Channel + " " + event.State);
    }

    @Test
    void eachChangedInputReachesTheListenerOnceWithItsOneBasedChannel() throws Exception {
        writeInputs(1);
        LinkedBlockingQueue<IoChannelEvent> events = new LinkedBlockingQueue<>();
        DigitalInputsIoLogMonitor monitor = new DigitalInputsIoLogMonitor();
        monitor.addIoChannelLogEventListener(events::add);
        monitor.start();
        // The pause lets the monitor take state 1 as its starting point before anything changes.
        Thread.sleep(300);
        // input 1 goes low, inputs 3 and 8 go high; the state at start gave no event
        writeInputs(0b10000100);
        // 1 becomes 0b10000100: bit 0 clears, and bits 2 and 7 set, giving channels 1, 3 and 8.
        assertEvent(events.poll(2, TimeUnit.SECONDS), 1, false);
        assertEvent(events.poll(2, TimeUnit.SECONDS), 3, true);
        assertEvent(events.poll(2, TimeUnit.SECONDS), 8, true);
        Thread.sleep(300);
        // After a further pause no event is left, so each change was reported only once.
        assertNull(events.poll());
    }
}
