package com.lanlarex.janoslib.messagepump;

import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.MessagePump;
import com.dallelor.system.SystemMsg;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application's link to the system message pump. Posting opens the pump on first use;
 * start() opens a second pump for receiving, whose daemon thread hands every message it gets to
 * each listener.
 */
public class MessagePumpEngine implements Runnable {

    private static final CopyOnWriteArrayList<MessagePumpListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static MessagePump _postPump;
    private static MessagePump _receivePump;

    public static void addListener(MessagePumpListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * Calling start again does nothing.
     */
    public static synchronized void start() {
        if (null == _receivePump) {
            _receivePump = new MessagePump();
            _receivePump.open();
            Thread thread = new Thread(new MessagePumpEngine());
            thread.setDaemon(true);
            thread.setName(MessagePumpEngine.class.getName());
            thread.start();
        }
    }

    public static synchronized void postMessage(SystemMsg msg) {
        try {
            if (null == _postPump) {
                _postPump = new MessagePump();
                _postPump.open();
            }
            _postPump.postMessage(msg);
        } catch (Exception ex) {
            AppLog.error("error posting message type " + msg.type, ex);
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                SystemMsg msg = _receivePump.getMessage();
                // null means the pump was closed.
                if (null == msg) {
                    break;
                }
                for (MessagePumpListener listener : LISTENERS) {
                    try {
                        listener.onMessage(msg);
                    } catch (Exception ex) {
                        AppLog.error("error handling message type " + msg.type, ex);
                    }
                }
            } catch (Exception ex) {
                AppLog.error("error getting message", ex);
            }
        }
    }
}
