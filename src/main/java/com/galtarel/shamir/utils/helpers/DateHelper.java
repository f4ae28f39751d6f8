/*
 * Converts between epoch milliseconds, Date, Calendar and formatted strings using
 * SimpleDateFormat. Each method builds its own formatter on every call, so no formatter is shared
 * between calls or threads. Failures are printed and returned as null, or as -1 for the epoch
 * parser, instead of being thrown. Parsing and formatting use the device's default time zone, and
 * some patterns use the English locale while others use the default locale.
 */
package com.galtarel.shamir.utils.helpers;

import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Patterns are day first (dd/MM), but for Facebook's birthdays, which are month first (MM/dd/yyyy).
 */
public class DateHelper {

    /**
     * The input must be month first; SimpleDateFormat is lenient by default, so a month of 13
     * rolls over into January of the following year instead of failing. The method returns -1 for
     * an invalid string or a failed parse.
     */
    public static long convertFacebookStringDateOfBirthToEpoch(String facebookStringData) {
        long time = -1;
        if (GeneralMethods.isValidString(facebookStringData)) {
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            try {
                // parse(String) reads from the start of the text and may ignore trailing
                // characters, so extra text after the year does not cause an error.
                time = df.parse(facebookStringData).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }


    /**
     * The result is formatted in the default time zone, so the same instant can fall on different
     * calendar days on different devices.
     */
    public static String convertScheduleEpochTimeToStringDate(long dateInMilliSeconds) {
        String dateFormat = "dd/MM/yyyy";
        Date date = new Date(dateInMilliSeconds);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * The argument is multiplied by 1000, so it is read as seconds. It is then formatted to a day
     * and parsed back, which cuts it to local midnight: for example, 86400 becomes 86,400,000 ms,
     * one day after the epoch, and the time of day is dropped.
     */
    public static Date getDateFromLong(long dateInMilliSeconds) {
        String dateFormat = "dd/MM/yyyy";
        Date date = new Date(1000 * dateInMilliSeconds);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        String dateString = formatter.format(date);
        Logger.Log("");
        return getDateFromString(dateString);
    }

    /**
     * The difference is the first date minus the second, so it is positive when dateToCompare is
     * later. toDays truncates toward zero: +36 hours gives 1 and -36 hours gives -1. A null
     * argument also yields -1.
     */
    public static int getDaysBetweenTwoDates(Date dateToCompare, Date currentDate) {
        int daysDiff = -1;
        if (dateToCompare != null && currentDate != null) {
            long diff = dateToCompare.getTime() - currentDate.getTime();
            long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
            daysDiff = (int) diffDays;
        }
        return daysDiff;
    }

    /**
     * Returns null for null input or for any exception while parsing. Leniency applies here as
     * well, so a day of 32 rolls over into the next month.
     */
    public static Date getDateFromString(String rawDate) {
        Date date = null;
        if (rawDate != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                date = dateFormat.parse(rawDate);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * "EEEE" gives the full weekday name in the Hebrew locale, and null input gives null output.
     */
    public static String getDayNameInHebrew(Date matchTime) {
        String dateStringDay = null;
        if (matchTime != null) {
            SimpleDateFormat month_date = new SimpleDateFormat("EEEE", new Locale("iw"));
            dateStringDay = month_date.format(matchTime);
        }
        return dateStringDay;
    }

    /**
     * If the string fails to parse, the null Date passes through getDayNameInHebrew, so the result
     * is null and no exception is thrown.
     */
    public static String buildDayNameInHebrew(String date) {
        Date matchTime = DateHelper.getDateFromString(date);
        String dateStringDay = DateHelper.getDayNameInHebrew(matchTime);
        return dateStringDay;
    }

    /**
     * This expects a 24-hour "dd/MM/yyyy HH:mm" string and uses the default locale, unlike the
     * English-locale parsers above. It returns null when the input is null or the parse fails.
     */
    public static Date convertStringDateToDate(String strDate) {
        Date date = null;
        if (strDate != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                date = sdf.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static Calendar convertStringDateToCalendar(String reportReadyDate) {
        Calendar calendar = null;
        if (reportReadyDate != null) {
            calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            try {
                calendar.setTime(sdf.parse(reportReadyDate));
            } catch (ParseException e) {
                e.printStackTrace();
                // Without this reset, the caller would receive a Calendar holding the current time
                // instead of a failure signal.
                calendar = null;
            }
        }
        return calendar;
    }

    /**
     * Uses a two-digit year, for example "dd.MM.yy", so the century is lost.
     */
    public static String convertDateToStringFromCalender(Calendar cal) {
        String strFormatDate = null;
        if (cal != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
                // The long is boxed to a Long, which DateFormat.format(Object) accepts as a
                // millisecond count.
                strFormatDate = dateFormat.format(cal.getTimeInMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFormatDate;
    }

    public static String convertDateToString(Date date) {
        String strFormatDate = null;
        if (date != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
                strFormatDate = dateFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFormatDate;
    }

    /**
     * Includes seconds and uses a 24-hour clock, unlike the minute-only parsers above.
     */
    public static String convertRawDateToDateAndTimeString(Date date) {
        String strFormatDate = null;
        if (date != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                strFormatDate = dateFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFormatDate;
    }

    /**
     * The year is read in the default time zone, so just around midnight on New Year it can differ
     * from the UTC year.
     */
    public static String getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        return String.valueOf(year);
    }
}
