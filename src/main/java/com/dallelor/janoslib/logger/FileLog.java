package com.dallelor.janoslib.logger;

import java.util.Hashtable;

/**
 * Hands out the Logger of each log file. Callers naming the same file share one Logger, so their
 * lines are written one at a time.
 */
public class FileLog {

    private static final Hashtable<String, Logger> LOGGERS = new Hashtable<>();

    public static Logger getHalfBackupLog(LogOptions logOptions) {
        synchronized (LOGGERS) {
            Logger logger = LOGGERS.get(logOptions.getFileName());
            if (null == logger) {
                logger = new Logger(logOptions);
                LOGGERS.put(logOptions.getFileName(), logger);
            }
            return logger;
        }
    }
}
