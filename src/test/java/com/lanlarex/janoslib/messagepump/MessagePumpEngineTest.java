package com.lanlarex.janoslib.messagepump;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MessagePumpEngineTest {
    @TempDir
    File dir;

    @Test
    void commandsOfItsTypeReachTheirHandlerAndItsAnswerIsPosted() throws Exception {
        System.setProperty("janos.dir", dir.getPath());
        AtomicInteger otherCalls = new AtomicInteger();
        MessagePumpEngine.addListener(new MessagePumpAppHandler(2999)
                .addCommandListener("other", json -> otherCalls.incrementAndGet())
                .addCommandListener("ping", json -> {
                    ApplicationSystemMsg answer = new ApplicationSystemMsg(2999, "pong");
                    answer.put("N", json.getInt("N"));
                    MessagePumpEngine.postMessage(answer.build());
                }));
        MessagePumpEngine.start();
        // The pump reads on from where the pump.in it opened ended, perhaps another test's, which
        // may itself be padded: 2 MB of blank lines, which it skips, carry this file past that.
        Files.writeString(new File(dir, "pump.in").toPath(), "\n".repeat(1 << 21)
                + "2998 {\"Message\":\"other\"}\n2999 not json\n2999 {\"Message\":\"unknown\"}\n"
                + "2999 {\"Message\":\"ping\",\"N\":7}\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        File out = new File(dir, "pump.out");
        for (int i = 0; i < 50 && !out.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertEquals("2999 {\"Message\":\"pong\",\"N\":7}\n", Files.readString(out.toPath()));
        assertEquals(0, otherCalls.get());
    }
}
