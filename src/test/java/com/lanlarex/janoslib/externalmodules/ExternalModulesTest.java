/*
 * Builds a registry with one temperature probe and one environment sensor, each tied by id to a
 * data block file. It checks that readings are decoded from those blocks and that an index beyond
 * the device order is reported as not present.
 */
package com.lanlarex.janoslib.externalmodules;

import com.lanlarex.scripting.exceptions.DeviceNotPresentException;
import com.lanlarex.scripting.objects.EnvironObject;
import com.lanlarex.scripting.objects.TempProbeObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ExternalModulesTest {
    @TempDir
    File dir;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("janos.dir", dir.getPath());
        Files.writeString(new File(dir, "registry").toPath(),
                "Externals/DeviceOrder/Type28_1=0000000000000128\nExternals/DeviceOrder/Type7E_1=000000000000017E\n");
        new File(dir, "externals").mkdir();
        // -25 C is -400 sixteenths, 0xFE70, low byte first
        Files.writeString(new File(dir, "externals/0000000000000128").toPath(), "70FE");
        // 25 C and 50.5 % (808 sixteenths, 0x0328)
        Files.writeString(new File(dir, "externals/000000000000017E").toPath(), "90012803");
        // The device map starts only after the registry and blocks are written.
        ExternalDeviceMap.start();
    }

    @Test
    void probesAndSensorsAreDecodedFromTheirBlocks() {
        assertEquals(-25.0, TempProbeObject.read(1, "c"));
        // Units are matched without regard to case: -25 C is -25 × 9/5 + 32 = -13 F.
        assertEquals(-13.0, TempProbeObject.read(1, "F"));
        assertEquals(25.0, EnvironObject.read(1, "c"));
        // 25 C gives 25 × 9/5 + 32 = 77 F.
        assertEquals(77.0, EnvironObject.read(1, "f"));
        // 808 / 16 = 50.5 %.
        assertEquals(50.5, EnvironObject.read(1, "humidity"));
    }

    @Test
    void aModuleMissingFromTheDeviceOrderIsNotPresent() {
        // Only one probe is listed, so probe 2 throws.
        assertThrows(DeviceNotPresentException.class, () -> TempProbeObject.read(2, "c"));
    }
}
