package com.dallelor.janoslib.utils;

import java.util.Calendar;

public class DateUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, Sunday first.
     */
    public static final String[] DAYS_OF_WEEK_ABBRV_ARRAY = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    /**
     * Gets local midnight at the start of today, in milliseconds.
     */
    public static long getStartOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
