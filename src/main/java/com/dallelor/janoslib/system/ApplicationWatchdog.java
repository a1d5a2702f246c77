package com.dallelor.janoslib.system;

import com.dallelor.janoslib.logger.AppLog;

/**
 * Watches that the application's main loop keeps calling feed(). The first feed arms it; from
 * then on a daemon thread logs once each time the watchdog goes unfed for longer than its
 * timeout.
 */
public class ApplicationWatchdog {

    private static final int DEFAULT_TIMEOUT_SECONDS = 60;

    private final long _timeoutMillis;
    private volatile long _lastFeedTime;
    private Thread _thread;

    /**
     * timeoutSeconds of 0 selects the default timeout of 60 seconds.
     */
    public ApplicationWatchdog(int timeoutSeconds) {
        _timeoutMillis = 1000L * ((0 == timeoutSeconds) ? DEFAULT_TIMEOUT_SECONDS : timeoutSeconds);
    }

    public synchronized void feed() {
        _lastFeedTime = System.currentTimeMillis();
        if (null == _thread) {
            _thread = new Thread(this::watch, "ApplicationWatchdog");
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    private void watch() {
        boolean reported = false;
        while (true) {
            try {
                Thread.sleep(Math.min(1000, _timeoutMillis));
            } catch (InterruptedException ex) {
                return;
            }
            long unfed = System.currentTimeMillis() - _lastFeedTime;
            if (unfed <= _timeoutMillis) {
                reported = false;
            } else if (!reported) {
                AppLog.vital(String.format("watchdog not fed for %d ms (timeout %d ms)", unfed, _timeoutMillis));
                reported = true;
            }
        }
    }
}
