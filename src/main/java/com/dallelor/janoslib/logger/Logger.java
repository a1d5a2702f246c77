package com.dallelor.janoslib.logger;

import com.dallelor.janoslib.text.QuickDateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes time stamped lines to one file in the log folder and to the console. Once the file has
 * passed its size bound it is moved to "name.bak", replacing the previous backup, and a new file
 * is begun, so at most two files' worth of lines are kept.
 */
public class Logger {

    public static final File LOG_DIRECTORY = new File("logs");

    private static final QuickDateFormat TIME_FORMAT = new QuickDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private final File _file;
    private final File _backupFile;

    Logger(LogOptions logOptions) {
        _file = new File(LOG_DIRECTORY, logOptions.getFileName());
        _backupFile = new File(LOG_DIRECTORY, logOptions.getFileName() + ".bak");
    }

    public void info(String message) {
        log("INFO", message);
    }

    public void warn(String message) {
        log("WARN", message);
    }

    public void vital(String message) {
        log("VITAL", message);
    }

    public void error(String message) {
        log("ERROR", message);
    }

    public void error(Throwable throwable) {
        log("ERROR", getStackTrace(throwable));
    }

    public void error(String message, Throwable throwable) {
        log("ERROR", message + System.lineSeparator() + getStackTrace(throwable));
    }

    private static String getStackTrace(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString().trim();
    }

    private synchronized void log(String level, String message) {
        String line = String.format("%s %-5s %s", TIME_FORMAT.format(), level, message);
        if ("ERROR".equals(level)) {
            System.err.println(line);
        } else {
            System.out.println(line);
        }

        try {
            LOG_DIRECTORY.mkdirs();
            if (_file.length() > LogOptions.MAX_FILE_SIZE) {
                _backupFile.delete();
                _file.renameTo(_backupFile);
            }
            try (FileOutputStream out = new FileOutputStream(_file, true)) {
                out.write((line + System.lineSeparator()).getBytes());
            }
        } catch (IOException ex) {
            System.err.println(String.format("unable to write %s: %s", _file, ex.getMessage()));
        }
    }
}
