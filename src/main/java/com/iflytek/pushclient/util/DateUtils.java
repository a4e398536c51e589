package com.iflytek.pushclient.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Times of day for the push-time and silent-time windows: "HH:mm" or "HH:mm:ss", compared as
 * milliseconds since 00:00 of the day.
 */
public class DateUtils {

    /**
     * The hour has one or two digits, minutes and optional seconds exactly two. matches() needs
     * the whole string, so "8:05" passes and "08:5" fails.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?");

    /**
     * Milliseconds since 00:00 of a time of day, e.g. "08:30" gives 30600000; -1 for bad input.
     */
    public static long parseTimeMillis(String time) {
        Matcher m = null == time ? null : TIME.matcher(time);
        // A null time gives no matcher and so -1, the same as text that does not match.
        if (null == m || !m.matches()) {
            return -1;
        }
        int hour = Integer.parseInt(m.group(1));
        int minute = Integer.parseInt(m.group(2));
        int second = null == m.group(3) ? 0 : Integer.parseInt(m.group(3));
        // The pattern allows values up to 99, so the ranges are checked here; "24:00" or "12:60"
        // gives -1.
        if (hour > 23 || minute > 59 || second > 59) {
            return -1;
        }
        // Long arithmetic. For example, "08:30:15" gives ((8*60+30)*60+15)*1000 = 30615000.
        return ((hour * 60L + minute) * 60L + second) * 1000L;
    }

    public static boolean isValidTime(String time) {
        return parseTimeMillis(time) >= 0;
    }

    public static long millisOfDay(Calendar calendar) {
        // Time elapsed since local midnight, on the same scale as parseTimeMillis values.
        return calendar.getTimeInMillis() - startOfDay(calendar);
    }

    /**
     * 0 for Sunday to 6 for Saturday, as PushTimeSet's day.
     */
    public static int dayOfWeek(Calendar calendar) {
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives 0 to 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Epoch milliseconds of 00:00:00.000 on the calendar's date.
     */
    public static long startOfDay(Calendar calendar) {
        // Cloned so the caller's calendar keeps its own time.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * A Date whose hours, minutes and seconds are the time of day given; null for bad input.
     */
    public static Date parseTime(String time) {
        long millis = parseTimeMillis(time);
        if (millis < 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // Today's midnight in the default time zone, plus the parsed time of day.
        calendar.setTimeInMillis(startOfDay(calendar) + millis);
        return calendar.getTime();
    }

    public static String formatTimestamp(long time) {
        // SimpleDateFormat is not thread-safe, so one is made per call rather than shared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
    }
}
