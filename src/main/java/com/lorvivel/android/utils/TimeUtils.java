/*
 * Static helpers over epoch-millisecond timestamps: local day bounds, string formatting,
 * conversion of boot-relative nanoseconds to wall-clock time, and checks for whether a time is
 * today or within the last five minutes. Day bounds and formatting follow the device's default
 * time zone through Calendar.
 */
package com.lorvivel.android.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils
{
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
    public static String dateTimeFormat = "MMddyyyy HH:mm:ss";

    private static Date scratchDate = new Date();

    /**
     * Returns 00:00:01 of the same local day and keeps the input's milliseconds, e.g. 14:30:15.250
     * becomes 00:00:01.250.
     */
    public static long startOfDay(long l) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(l);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);
        return c.getTimeInMillis();
    }

    /**
     * Returns 23:59:59 of the same local day, again keeping the input's milliseconds.
     */
    public static long endOfDay(long l) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(l);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c.getTimeInMillis();
    }

    public static String formatTime(long l, String dateFormat) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(l);
        SimpleDateFormat f = new SimpleDateFormat(dateFormat);
        return f.format(c.getTime());
    }

    public static String formatDateTime(long l) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(l);
        SimpleDateFormat f = new SimpleDateFormat(dateTimeFormat);
        return f.format(c.getTime());
    }

    /**
     * Both bounds are inclusive.
     */
    public static boolean isToday(long l) {
        return l >= startOfDay(System.currentTimeMillis()) && l <= endOfDay(System.currentTimeMillis());
    }

    /**
     * Wall-clock now minus elapsedRealtime gives the wall-clock time at boot; adding the
     * nanoseconds as milliseconds, with integer division dropping the remainder, maps them onto
     * it, e.g. 5,000,000,000 nanos adds 5000 ms.
     */
    public static long convertElapsedNanos(long nanos) {
        long b = SystemClock.elapsedRealtime();
        long l = System.currentTimeMillis() - b;
        l += nanos / 1000000;
        return l;
    }

    /**
     * True only when the time lies 1 to 300,000 ms in the past; the current instant or any future
     * time gives false.
     */
    public static boolean isRecent(long l) {
        Calendar c = Calendar.getInstance();
        long diff = c.getTimeInMillis() - l;
        return diff > 0 && diff <=  5 * 60 * 1000;
    }

    public static long currentSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
