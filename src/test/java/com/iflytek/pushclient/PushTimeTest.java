/*
 * Plain JUnit checks, run without Robolectric, of DateUtils' time-of-day parsing and calendar
 * helpers, and of the PushTimeSet and SlientTimeSet windows compared on that millisecond-of-day
 * scale.
 */
package com.iflytek.pushclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.pushclient.util.DateUtils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class PushTimeTest {

    /** Times of day are "HH:mm" or "HH:mm:ss", on the millisecond-of-day scale; anything else is -1. */
    @Test
    public void timesOfDay() {
        // 8 h × 3,600,000 + 30 min × 60,000 = 30,600,000 ms.
        assertEquals(30600000L, DateUtils.parseTimeMillis("08:30"));
        assertEquals(30615000L, DateUtils.parseTimeMillis("08:30:15"));
        // A one-digit hour is accepted, and midnight maps to 0.
        assertEquals(0L, DateUtils.parseTimeMillis("0:00"));
        // An out-of-range hour, minute or second, a dot separator and a trailing space all fail;
        // each bad input doubles as the assertion message.
        for (String bad : new String[] { null, "", "24:00", "08:60", "08:30:60", "8.30", "08:30 " }) {
            assertEquals(bad, -1L, DateUtils.parseTimeMillis(bad));
            assertFalse(DateUtils.isValidTime(bad));
        }

        Calendar sunday = Calendar.getInstance();
        // The day set here is a Sunday, which dayOfWeek reports as 0; Calendar.getInstance works
        // in the default time zone.
        sunday.set(2024, Calendar.JUNE, 2, 10, 15, 30);
        sunday.set(Calendar.MILLISECOND, 250);
        assertEquals(0, DateUtils.dayOfWeek(sunday));
        // 10:15:30 is 36,930,000 ms, plus the 250 ms set above.
        assertEquals(DateUtils.parseTimeMillis("10:15:30") + 250, DateUtils.millisOfDay(sunday));
        assertEquals(sunday.getTimeInMillis() - DateUtils.millisOfDay(sunday), DateUtils.startOfDay(sunday));
        // The helpers called above leave the calendar's hour untouched.
        assertEquals(10, sunday.get(Calendar.HOUR_OF_DAY));

        Date start = DateUtils.parseTime("07:05:09");
        assertEquals(7, start.getHours());
        assertEquals(5, start.getMinutes());
        assertEquals(9, start.getSeconds());
        assertNull(DateUtils.parseTime("7h"));
    }

    /** A push window and a silent window hold both ends, never wrap midnight, and check their form. */
    @Test
    public void pushAndSilentWindows() {
        PushTimeSet morning = new PushTimeSet(1, "08:00", "12:00");
        assertTrue(morning.isValid());
        assertTrue(morning.isPushTime("08:00"));
        assertTrue(morning.isPushTime(DateUtils.parseTimeMillis("12:00")));
        assertFalse(morning.isPushTime("12:00:01"));
        assertFalse(morning.isPushTime(DateUtils.parseTimeMillis("07:59:59")));
        // A first argument of 7 makes the set invalid where 1 is valid.
        assertFalse(new PushTimeSet(7, "08:00", "12:00").isValid());
        assertFalse(new PushTimeSet(1, "08:00", "noon").isValid());
        // With the start after the end, the window is not read as crossing midnight, so 23:00
        // falls outside it.
        assertFalse(new PushTimeSet(1, "22:00", "06:00").isPushTime("23:00"));

        // The silent set is rebuilt from its own JSON before it is checked.
        SlientTimeSet night = SlientTimeSet.fromJson(new SlientTimeSet("00:00", "06:30").toJson());
        assertTrue(night.isValid());
        assertTrue(night.isSlientTime("06:30"));
        assertFalse(night.isSlientTime(DateUtils.parseTimeMillis("06:30:01")));
        assertFalse(new SlientTimeSet("22:00", "24:00").isValid());
    }
}
