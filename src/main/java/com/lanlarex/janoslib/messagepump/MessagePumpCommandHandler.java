package com.lanlarex.janoslib.messagepump;

import java.util.Json;

/**
 * Handles one command of a MessagePumpAppHandler; message is the whole parsed JSON of the
 * message.
 */
public interface MessagePumpCommandHandler {

    void handleCommand(Json message) throws Exception;
}
