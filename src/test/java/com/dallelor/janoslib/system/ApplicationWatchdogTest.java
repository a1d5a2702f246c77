package com.dallelor.janoslib.system;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class ApplicationWatchdogTest {

    @Test
    void unfedWatchdogIsLogged() throws Exception {
        File log = new File("logs", Application.getAppName() + ".log");
        long before = log.length();
        new ApplicationWatchdog(1).feed();
        Thread.sleep(2500);
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.substring((int) Math.min(before, text.length())).contains("watchdog not fed"), text);
    }
}
