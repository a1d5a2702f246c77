/*
 * Checks the log's line format and its rollover. Each line is stamped with a millisecond timestamp
 * and level, and an exception's text follows on the next line. Once the file has passed
 * MAX_FILE_SIZE, the next write moves it to a .bak file and starts a new file.
 */
package com.dallelor.janoslib.logger;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LoggerTest {

    @Test
    void linesAreStampedAndFileMovesToBackupPastItsBound() throws Exception {
        // The nanoTime suffix keeps each run's file apart from earlier ones in the shared logs
        // folder.
        String name = "libcore_" + System.nanoTime() + ".log";
        File file = new File("logs", name);
        File backup = new File("logs", name + ".bak");
        Logger log = FileLog.getHalfBackupLog(new LogOptions(name));
        try {
            log.error("failed", new IllegalStateException("cause"));
            List<String> lines = Files.readAllLines(file.toPath());
            assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ERROR failed"), lines.get(0));
            assertTrue(lines.get(1).startsWith("java.lang.IllegalStateException: cause"));

            String text = "x".repeat(1000);
            while (file.length() <= LogOptions.MAX_FILE_SIZE) {
                log.info(text);
            }
            // Crossing the bound alone moves nothing; the move waits for the next write.
            assertFalse(backup.exists());
            log.warn("first of the new file");
            assertTrue(backup.length() > LogOptions.MAX_FILE_SIZE);
            lines = Files.readAllLines(file.toPath());
            assertEquals(1, lines.size());
            // The level is padded to five characters, so WARN is followed by two spaces.
            assertTrue(lines.get(0).endsWith(" WARN  first of the new file"));
        } finally {
            // Both files are removed even on failure, so runs do not pile up in logs.
            file.delete();
            backup.delete();
        }
    }
}
