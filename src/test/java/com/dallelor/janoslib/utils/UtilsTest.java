/*
 * Checks escape decoding and registry lookups.
 */
package com.dallelor.janoslib.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {

    @Test
    void escapedBytesTurnEscapesIntoTheirBytes() {
        // \x41 gives 'A' and \xff gives 0xFF. The non-ASCII é gives its two UTF-8 bytes, while \q
        // and a \x without hex digits are kept as written, backslash included.
        byte[] expected = { 'a', '\r', '\n', '\t', '\\', 'A', (byte) 0xFF, (byte) 0xC3, (byte) 0xA9, '\\', 'q', '\\', 'x', 'G' };
        assertArrayEquals(expected, StringUtils.getEscapedBytes("a\\r\\n\\t\\\\\\x41\\xff\u00e9\\q\\xG"));
    }

    @Test
    void registryKeyIsReadAsBoolean(@TempDir File dir) throws Exception {
        Files.writeString(new File(dir, "registry").toPath(), "Externals/TypeFD_1/UpdateRegistryWithValues=TRUE\nExternals/TypeFD_2/UpdateRegistryWithValues=0\n");
        String old = System.setProperty("janos.dir", dir.getPath());
        try {
            // A lowercase path still finds the key, and TRUE is read as true.
            assertTrue(RegistryUtils.getRegistryKey("externals/typefd_1/updateregistrywithvalues", false));
            // A stored 0 gives false even though the default is true.
            assertFalse(RegistryUtils.getRegistryKey("Externals/TypeFD_2/UpdateRegistryWithValues", true));
            // A missing key gives the default.
            assertTrue(RegistryUtils.getRegistryKey("Externals/TypeFD_3/UpdateRegistryWithValues", true));
        } finally {
            // The earlier janos.dir is put back, or cleared if none was set, so other tests see
            // their own.
            if (null == old) System.clearProperty("janos.dir"); else System.setProperty("janos.dir", old);
        }
    }
}
