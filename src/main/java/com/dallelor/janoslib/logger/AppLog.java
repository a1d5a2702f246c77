/*
 * A static front to one shared Logger. Each call fetches the Logger for "<app name>.log" from
 * FileLog, so all callers write to the same file and the console, and the file name follows
 * Application.getAppName at the time of the call.
 */
package com.dallelor.janoslib.logger;

import com.dallelor.janoslib.system.Application;

/**
 * The application's main log, "logs/<app name>.log", plus the console.
 */
public class AppLog {

    private static Logger getLog() {
        // Before Application.init, this is "Application.log".
        return FileLog.getHalfBackupLog(new LogOptions(Application.getAppName() + ".log"));
    }

    public static void info(String message) {
        getLog().info(message);
    }

    public static void warn(String message) {
        getLog().warn(message);
    }

    public static void vital(String message) {
        getLog().vital(message);
    }

    public static void printf(String format, Object... args) {
        getLog().info(String.format(format, args));
    }

    public static void error(String message) {
        getLog().error(message);
    }

    public static void error(Throwable throwable) {
        getLog().error(throwable);
    }

    public static void error(String message, Throwable throwable) {
        getLog().error(message, throwable);
    }
}
