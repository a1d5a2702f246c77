/*
 * Called on the engine's receive thread with every message, whatever its type.
 */
package com.lanlarex.janoslib.messagepump;

import com.dallelor.system.SystemMsg;

public interface MessagePumpListener {

    void onMessage(SystemMsg msg);
}
