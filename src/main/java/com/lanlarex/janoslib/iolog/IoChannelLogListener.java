/*
 * Called on an IoLogMonitor's polling thread for each channel change; exceptions are logged.
 */
package com.lanlarex.janoslib.iolog;

public interface IoChannelLogListener {

    void onIoChannelEvent(IoChannelEvent event);
}
