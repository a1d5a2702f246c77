package com.lanlarex.janoslib.iolog;

import com.dallelor.janoslib.logger.AppLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Polls a set of digital channel states about every 100 ms on a daemon thread and hands each
 * change of each channel to the listeners, lowest channel first.
 */
public abstract class IoLogMonitor implements Runnable {

    private final CopyOnWriteArrayList<IoChannelLogListener> _listeners = new CopyOnWriteArrayList<>();
    private Thread _thread;

    protected abstract int getStates();

    protected abstract int getChannelCount();

    public void addIoChannelLogEventListener(IoChannelLogListener listener) {
        _listeners.add(listener);
    }

    /**
     * Calling start while a thread exists does nothing. The states at start are the base, so they
     * give no events.
     */
    public synchronized void start() {
        if (null == _thread) {
            _thread = new Thread(this);
            _thread.setDaemon(true);
            _thread.setName(getClass().getName());
            _thread.start();
        }
    }

    @Override
    public void run() {
        int previousStates = getStates();
        while (true) {
            try {
                Thread.sleep(100);
                int states = getStates();
                int changed = states ^ previousStates;
                previousStates = states;
                for (int channel = 1; channel <= getChannelCount(); channel++) {
                    if (0 != (changed & (1 << (channel - 1)))) {
                        IoChannelEvent event = new IoChannelEvent(channel, 0 != (states & (1 << (channel - 1))));
                        for (IoChannelLogListener listener : _listeners) {
                            try {
                                listener.onIoChannelEvent(event);
                            } catch (Exception ex) {
                                AppLog.error(String.format("error handling channel %d event", channel), ex);
                            }
                        }
                    }
                }
            } catch (InterruptedException ex) {
                break;
            }
        }
    }
}
