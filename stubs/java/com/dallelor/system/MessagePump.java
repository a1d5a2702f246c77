// Stand-in for the controller's runtime, not part of Tasker (see README, "Stand-ins").
package com.dallelor.system;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Stand-in for the controller's runtime: posted messages are appended to the device folder's
 * "pump.out" as lines "<type> <text>"; lines "<type> <text>" appended to "pump.in" after open()
 * are received, in order, each once. The read position is kept per device folder: a folder first
 * seen after open() is read from its start.
 */
public class MessagePump {

    private static final Object OUT_LOCK = new Object();

    private final LinkedList<String> _lines = new LinkedList<>();
    private final HashMap<String, Long> _positions = new HashMap<>();
    private volatile boolean _open;

    public void open() {
        _positions.put(JANOS.file("pump.in").getAbsolutePath(), JANOS.length("pump.in"));
        _open = true;
    }

    public void postMessage(SystemMsg msg) {
        synchronized (OUT_LOCK) {
            JANOS.writeText("pump.out", msg.type + " " + new String(msg.msg, StandardCharsets.UTF_8) + "\n", true);
        }
    }

    /**
     * Blocks until a line arrives in pump.in; gives null once the pump is closed or the thread is
     * interrupted.
     */
    public synchronized SystemMsg getMessage() {
        while (_lines.isEmpty()) {
            if (!_open) {
                return null;
            }
            String path = JANOS.file("pump.in").getAbsolutePath();
            long position = _positions.getOrDefault(path, 0L);
            byte[] bytes = JANOS.readLinesFrom("pump.in", position);
            _positions.put(path, position + bytes.length);
            for (String line : new String(bytes, StandardCharsets.UTF_8).split("\r?\n")) {
                if (!line.trim().isEmpty()) {
                    _lines.add(line.trim());
                }
            }
            if (_lines.isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        String line = _lines.removeFirst();
        int space = line.indexOf(' ');
        SystemMsg msg = new SystemMsg();
        msg.type = Integer.parseInt(0 > space ? line : line.substring(0, space));
        msg.msg = (0 > space ? "" : line.substring(space + 1)).getBytes(StandardCharsets.UTF_8);
        return msg;
    }

    public void close() {
        _open = false;
    }
}
