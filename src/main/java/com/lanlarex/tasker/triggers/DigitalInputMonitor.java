package com.lanlarex.tasker.triggers;

import com.lanlarex.janoslib.iolog.IoChannelEvent;
import com.lanlarex.janoslib.iolog.IoChannelLogListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each digital input event of the I/O log monitor on to the triggers and resets added
 * here.
 */
public class DigitalInputMonitor implements IoChannelLogListener
{

    private final CopyOnWriteArrayList<IoChannelLogListener> _listeners = new CopyOnWriteArrayList<>();

    public void addDigitalInputListener(IoChannelLogListener listener)
    {
        _listeners.add(listener);
    }

    public void removeDigitalInputListener(IoChannelLogListener listener)
    {
        _listeners.remove(listener);
    }

    @Override
    public void onIoChannelEvent(IoChannelEvent event)
    {
        // A failure in one listener is logged and the rest still get the event.
        for (IoChannelLogListener listener : _listeners)
        {
            try
            {
                listener.onIoChannelEvent(event);
            } catch (Throwable ex)
            {
                TriggersConfiguration.LOG.error(new Exception("error handling digital input event", ex));
            }
        }
    }
}
