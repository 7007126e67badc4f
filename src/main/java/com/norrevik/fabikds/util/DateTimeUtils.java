/*
 * Shared date formatters and helpers that turn millisecond timestamps into display strings and
 * parse two text layouts back into dates. Every formatter is a static SimpleDateFormat, which is
 * not thread-safe, so each must be used from one thread at a time. Both parsing helpers fall back
 * to the current time instead of throwing.
 */
package com.norrevik.fabikds.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Except for timeFormatUs, these take the default locale at class load, so month names follow
     * that locale even if it changes later.
     */
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM yyyy");
    public static SimpleDateFormat dateTimeMinuteFormat = new SimpleDateFormat("dd MMM, yyyy, HH:mm");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
    public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM d");
    public static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM, yyyy");
    public static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat timeSecondsFormat = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat dateTimeSecondsDashFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    public static SimpleDateFormat dateDashFormat = new SimpleDateFormat("dd-MM-yyyy");
    public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dottedDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    static SimpleDateFormat timeFormatUs = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat isoDateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static long MILLIS_PER_SECOND = 1000;
    public static long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
    public static long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    public static long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    /**
     * 86,400,000 minus 1,000 is 86,399,000 ms, the offset of 23:59:59 from the start of a day.
     */
    public static long MAX_MILLIS_OF_DAY = MILLIS_PER_DAY - 1000;

    public static String currentDateTime() {
        return isoDateTimeSecondsFormat.format(new Date());
    }

    public static String reformatDateTime(Context c, String input) {
        // Starts from the current time so a parse failure still yields a formatted string for now
        // rather than an exception.
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        try {
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing;
            // minute 61 becomes minute 01 of the next hour.
            date = isoDateTimeSecondsFormat.parse(input);
        } catch (Exception ex) {
        }
        return isoDateTimeSecondsFormat.format(date);
    }

    public static String formatDate(long time) {
        return dateFormat.format(DateTimeUtils.toDate(time));
    }

    public static String formatDateTime(long time) {
        return dateTimeMinuteFormat.format(DateTimeUtils.toDate(time));
    }

    public static String formatDottedDateTime(long time) {
        // DateFormat.format accepts a Long and treats it as epoch milliseconds, so no Date
        // conversion is needed here.
        return dottedDateTimeFormat.format(time);
    }

    public static String formatTime(long time) {
        return timeFormat.format(time);
    }

    public static String formatTimeWithSeconds(long time) {
        return timeSecondsFormat.format(time);
    }

    public static Date toDate(long time) {
        // Yields the same instant as new Date(time); the Calendar step does not shift it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getTime();
    }

    public static Date parseDate(String date) {
        try {
            return dateDashFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a parse failure, returning the current time in place of the unparsed
        // date.
        return Calendar.getInstance().getTime();
    }
}
