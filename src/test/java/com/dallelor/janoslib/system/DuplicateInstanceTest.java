/*
 * Checks in separate JVMs that a second start of the program in the same folder exits with code 1
 * while the first keeps running.
 */
package com.dallelor.janoslib.system;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class DuplicateInstanceTest {

    /** The program's start as far as the duplicate check, run in a child JVM. */
    public static void main(String[] args) throws Exception {
        // The print comes only after the check has passed, and the sleep keeps this instance alive
        // while the second one starts.
        DuplicateInstance.exitOnDuplicateInstance();
        System.out.println("locked");
        Thread.sleep(60000);
    }

    private static Process start(File dir) throws Exception {
        // Starts this class's main with the same Java and classpath, working in the given folder,
        // with stderr merged into stdout.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), DuplicateInstanceTest.class.getName())
                .directory(dir).redirectErrorStream(true).start();
    }

    @Test
    void secondInstanceInTheSameFolderExits(@TempDir File dir) throws Exception {
        Process first = start(dir);
        try {
            // Reading "locked" waits until the first instance is past its check before the second
            // starts.
            assertEquals("locked", new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());
            Process second = start(dir);
            assertTrue(second.waitFor(30, TimeUnit.SECONDS));
            assertEquals(1, second.exitValue());
            assertTrue(first.isAlive());
        } finally {
            // The first child is destroyed and awaited, so it does not outlive the test.
            first.destroy();
            first.waitFor();
        }
    }
}
