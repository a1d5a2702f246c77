package com.dallelor.janoslib.logger;

/**
 * Settings of one log file: its name in the log folder, and the size past which it is moved to a
 * backup.
 */
public class LogOptions {

    public static final long MAX_FILE_SIZE = 512 * 1024;

    private final String _fileName;

    public LogOptions(String fileName) {
        _fileName = fileName;
    }

    public String getFileName() {
        return _fileName;
    }
}
