/*
 * Wraps one SimpleDateFormat and synchronizes format(long), because SimpleDateFormat keeps mutable
 * state while it formats; format() formats the current time through the same lock.
 */
package com.dallelor.janoslib.text;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat that may be shared between threads.
 */
public class QuickDateFormat {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final QuickDateFormat DEFAULT = new QuickDateFormat();

    private final SimpleDateFormat _simpleDateFormat;

    public QuickDateFormat() {
        this(DEFAULT_PATTERN);
    }

    public QuickDateFormat(String pattern) {
        _simpleDateFormat = new SimpleDateFormat(pattern);
    }

    public static QuickDateFormat getDefault() {
        return DEFAULT;
    }

    /**
     * Formats the current time.
     */
    public String format() {
        return format(System.currentTimeMillis());
    }

    /**
     * For example, with the default pattern, 0 gives the epoch in the JVM's default time zone:
     * 1970-01-01 00:00:00 under UTC.
     */
    public synchronized String format(long time) {
        return _simpleDateFormat.format(new Date(time));
    }
}
