/*
 * Time and date helpers used for the game clock and results. They format durations as minutes and
 * seconds and dates in the device's format, find today's midnight and check for yesterday, using
 * commons-lang DateUtils.
 */
package com.velrizo.timeglass.sudoku.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;

public class TimeUtils {

    public static String formatToMinutesSeconds(long timeMillis) {
        // Minutes are not wrapped at an hour: 125000 ms gives "02:05" and 3725000 ms gives
        // "62:05".
        return String.format(Locale.US, "%02d:%02d",
                (timeMillis / 1000) / 60,
                (timeMillis / 1000) % 60);
    }

    public static String formatToDate(long millis, Context context) {
        Date date = new Date(millis);
        return DateFormat.getDateFormat(context).format(date);
    }

    public static Date getToday() {
        // Truncating to Calendar.DATE gives midnight at the start of today in the default time
        // zone.
        return DateUtils.truncate(new Date(), Calendar.DATE);
    }

    public static boolean wasYesterday(Date date) {
        // Compares the calendar day with the same moment one day before now.
        return DateUtils.isSameDay(date, DateUtils.addDays(new Date(), -1));
    }

    public static long secondsAsMillis(int seconds) {
        return seconds * 1000;
    }


}
