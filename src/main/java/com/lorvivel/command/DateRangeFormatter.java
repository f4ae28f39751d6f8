/*
 * Turns an optional start and end date into an English phrase such as "between A and B". Null or
 * near-extreme dates count as open ends, and a caller-supplied string is returned when both ends
 * are open.
 */
package com.lorvivel.command;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Provides a str representation of a date range.
 *
 */
public class DateRangeFormatter {

    public static String formatDateRange(Date fromDate, Date toDate, String empty) {
        String range;
        // Traced cases: from = new Date(0) with to = null has both ends open and gives empty; a
        // bounded start with an open end gives "starting <date>". Same-day is tested before
        // boundedness, so two instants on one local calendar day give "on <date>".
        if (isUnboundedStart(fromDate) && isUnboundedEnd(toDate)) {
            range = empty;
        } else if (isSameDay(fromDate, toDate)) {
            range = "on " + formatDate(fromDate);
        } else if (!isUnboundedStart(fromDate) && !isUnboundedEnd(toDate)) {
            range = "between " + formatDate(fromDate) + " and " + formatDate(toDate);
        } else if (!isUnboundedStart(fromDate) && isUnboundedEnd(toDate)) {
            range = "starting " + formatDate(fromDate);
        } else if (isUnboundedStart(fromDate) && !isUnboundedEnd(toDate)) {
            range = "before " + formatDate(toDate);
        } else {
            range = empty;
        }
        return range;
    }

    private static boolean isSameDay(Date h1, Date h2) {
        if (h1 == null || h2 == null) {
            return false;
        }
        Calendar fromCal = Calendar.getInstance();
        Calendar toCal = Calendar.getInstance();
        fromCal.setTime(h1);
        toCal.setTime(h2);
        // Compares year and day-of-year in the default time zone, so the times of day are ignored.
        return fromCal.get(Calendar.YEAR) == toCal.get(Calendar.YEAR) && fromCal.get(Calendar.DAY_OF_YEAR) == toCal.get(
                Calendar.DAY_OF_YEAR);
    }

    private static String formatDate(Date date) {
        return DateFormat.getDateInstance().format(date);
    }

    private static boolean isUnboundedStart(Date date) {
        // A start at or below 86,400,000 ms, one day past the epoch, counts as no start.
        return date == null || date.getTime() <= 24L * 60L * 60L * 1000L;
    }

    private static boolean isUnboundedEnd(Date date) {
        // An end within one day of Long.MAX_VALUE counts as no end.
        return date == null || new Date(Long.MAX_VALUE).getTime() - date.getTime() <= 24L * 60L * 60L * 1000L;
    }
}
