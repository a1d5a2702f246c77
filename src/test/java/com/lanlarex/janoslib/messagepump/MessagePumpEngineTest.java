/*
 * Checks that a MessagePumpAppHandler for message type 2999 runs a listener only for JSON messages
 * of that type whose "Message" field names it. It also checks that an answer the listener posts
 * through MessagePumpEngine.postMessage ends up as a line in pump.out under janos.dir. Messages go
 * straight to onMessage, in the same way the pump's thread hands them over.
 */
package com.lanlarex.janoslib.messagepump;

import com.dallelor.system.SystemMsg;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MessagePumpEngineTest {
    @TempDir
    File dir;

    private static SystemMsg message(int type, String text) {
        SystemMsg msg = new SystemMsg();
        msg.type = type;
        msg.msg = text.getBytes(StandardCharsets.UTF_8);
        return msg;
    }

    // The pump's own reading of pump.in is shared by every test of the JVM (see PumpHandlersTest);
    // the messages are handed to the handler here as the pump's thread hands them.
    @Test
    void onlyTheNamedCommandOfItsTypeIsHandledAndItsAnswerIsPosted() throws Exception {
        // janos.dir must be set before anything is posted, so that pump.out is written into this
        // test's temporary folder.
        System.setProperty("janos.dir", dir.getPath());
        AtomicInteger otherCalls = new AtomicInteger();
        MessagePumpAppHandler handler = new MessagePumpAppHandler(2999)
                .addCommandListener("other", json -> otherCalls.incrementAndGet())
                .addCommandListener("ping", json -> {
                    ApplicationSystemMsg answer = new ApplicationSystemMsg(2999, "pong");
                    answer.put("N", json.getInt("N"));
                    MessagePumpEngine.postMessage(answer.build());
                });
        // Type 2998 differs from the handler's 2999, so the "other" listener must not run even
        // though its name matches; otherCalls stays 0.
        handler.onMessage(message(2998, "{\"Message\":\"other\"}"));
        // A body that is not JSON and a command with no listener must both leave pump.out
        // untouched, which is why a single line is expected.
        handler.onMessage(message(2999, "not json"));
        handler.onMessage(message(2999, "{\"Message\":\"unknown\"}"));
        handler.onMessage(message(2999, "{\"Message\":\"ping\",\"N\":7}"));
        // The expected line is the type, a space, the answer's built JSON and a newline, with N
        // copied from the request (7 here).
        assertEquals("2999 {\"Message\":\"pong\",\"N\":7}\n", Files.readString(new File(dir, "pump.out").toPath()));
        assertEquals(0, otherCalls.get());
    }
}
