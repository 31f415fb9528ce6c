package com.quarinor.phicare.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of measurements and birthdays.
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24L * 3600L * 1000L;

    /** Day of a time value as month/day, e.g. "7/31", the label of a chart's x axis. */
    public static String formatDate(long time) {
        return new SimpleDateFormat("M/d", Locale.getDefault()).format(new Date(toMillis(time)));
    }

    /**
     * Re-writes a date text in the given pattern; a date-only text ("2000-01-31") gets midnight.
     * A text that is not a date comes back as it is.
     */
    public static String formatDateTime(String date, String pattern) {
        if (date == null) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd"};
        for (String from : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(from, Locale.US);
                format.setLenient(false);
                Date parsed = format.parse(date.trim());
                return new SimpleDateFormat(pattern, Locale.US).format(parsed);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return date;
    }

    /**
     * Milliseconds of a time value, told apart by size: a day number as the charts use for x
     * (millis / day + 1, below 1,000,000), seconds (below 100,000,000,000) or milliseconds.
     */
    public static long toMillis(long time) {
        if (time < 1000000L) {
            return (time - 1) * DAY_MILLIS;
        }
        if (time < 100000000000L) {
            return time * 1000L;
        }
        return time;
    }
}
