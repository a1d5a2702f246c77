package com.lanlarex.janoslib;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class VersionTest {

    @Test
    void workspaceVersionsCompareByNumberAsTriggersConfigurationChecksThem() {
        Version required = new Version(5, 2);
        assertTrue(0 < required.compareTo(Version.parse("5.1")));
        assertTrue(0 < required.compareTo(Version.parse("4.9")));
        assertEquals(0, required.compareTo(Version.parse("5.2")));
        assertTrue(0 > required.compareTo(Version.parse("5.10")));
        assertTrue(0 > required.compareTo(Version.parse("6")));
        assertEquals("5.2", required.toString());
    }
}
