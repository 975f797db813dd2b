/*
 * Formats times as text: a readable local date and time, and a compact numeric stamp in a fixed
 * zone.
 */
package com.torvatec.wallpapers20a.utils;

import android.icu.util.TimeZone;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    public static String getDate(long milliSeconds)
    {
        // Formats the given time as a readable date string.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliSeconds);
        // hh with a gives a 12-hour clock with AM or PM, in the device default time zone.
        return DateFormat.format("dd/MM/yyyy hh:mm a", cal).toString();
    }

    public static String getTimeString() {
        android.icu.util.Calendar calendar = android.icu.util.Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("PST"));
        // MONTH counts from 0, hence the +1; HOUR_OF_DAY runs from 0 to 23, so 3 AM prints 03 and
        // 3 PM prints 15.
        return String.format(Locale.US,"%04d%02d%02d%02d",
                calendar.get(android.icu.util.Calendar.YEAR),
                calendar.get(android.icu.util.Calendar.MONTH) + 1,
                calendar.get(android.icu.util.Calendar.DATE),
                calendar.get(android.icu.util.Calendar.HOUR_OF_DAY));
    }
}
