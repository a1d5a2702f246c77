package com.lanlarex.janoslib.messagepump;

import com.dallelor.system.SystemMsg;

import java.nio.charset.StandardCharsets;
import java.util.Json;

/**
 * A system message whose text is the JSON {"Message": message, ...} with the keys put after it.
 */
public class ApplicationSystemMsg {

    public int type;
    private final Json _json = new Json();

    public ApplicationSystemMsg(int type, String message) {
        this.type = type;
        _json.put("Message", message);
    }

    public synchronized void put(String key, Object value) {
        _json.put(key, value);
    }

    public synchronized SystemMsg build() {
        SystemMsg systemMsg = new SystemMsg();
        systemMsg.type = type;
        systemMsg.msg = _json.toString().getBytes(StandardCharsets.UTF_8);
        return systemMsg;
    }
}
