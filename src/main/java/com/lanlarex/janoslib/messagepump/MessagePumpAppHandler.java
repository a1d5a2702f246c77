package com.lanlarex.janoslib.messagepump;

import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.SystemMsg;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Json;

/**
 * Takes the messages of one type, reads their JSON text, and calls the handler of the command
 * its "Message" names. Messages whose command has no handler are passed over.
 */
public class MessagePumpAppHandler implements MessagePumpListener {

    private final int _type;
    private final Hashtable<String, MessagePumpCommandHandler> _commandHandlers = new Hashtable<>();

    public MessagePumpAppHandler(int type) {
        _type = type;
    }

    public MessagePumpAppHandler addCommandListener(String command, MessagePumpCommandHandler handler) {
        _commandHandlers.put(command, handler);
        return this;
    }

    @Override
    public void onMessage(SystemMsg msg) {
        if (_type != msg.type) {
            return;
        }
        String text = new String(msg.msg, StandardCharsets.UTF_8);
        try {
            Json json = new Json(text);
            String command = json.getString("Message");
            MessagePumpCommandHandler handler = null == command ? null : _commandHandlers.get(command);
            if (null != handler) {
                handler.handleCommand(json);
            }
        } catch (Exception ex) {
            AppLog.error("error handling message " + text, ex);
        }
    }
}
