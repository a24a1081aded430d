/*
 * Formats millisecond timestamps with a caller pattern, and renders the device's current UTC
 * offset as a signed hours-colon-minutes string.
 */
package com.SelneTix.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String formatDate(String formatPattern, long time) {
        // A new formatter per call uses the default locale and time zone, so instances are never
        // shared across threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatPattern);
        return simpleDateFormat.format(new Date(time));
    }

    public static String getTimezoneOffset() {
        TimeZone timeZone = Calendar.getInstance(Locale.getDefault()).getTimeZone();
        // getOffset at the current instant includes daylight saving; dividing by 1000 turns
        // milliseconds into seconds.
        int zoneOffset = timeZone.getOffset(System.currentTimeMillis()) / 1000;
        // Integer division truncates toward zero, so the minute part comes only from the remainder
        // below.
        int offsetHour = zoneOffset / 3600;
        // The remainder keeps the offset's sign, so abs is taken; for -12600 seconds the hour is
        // -3 and the minute is 30, giving "-03:30".
        int offsetMinute = Math.abs(zoneOffset % 3600 / 60);
        StringBuilder builder = new StringBuilder();
        if (offsetHour >= 0 && offsetHour < 10) {
            builder.append("0");
            builder.append(offsetHour);
            builder.append(":");
            if (offsetMinute == 0) {
                builder.append("00");
            } else {
                builder.append(offsetMinute);
            }
        } else if (offsetHour > -10 && offsetHour < 0) {
            builder.append("-0");
            builder.append(Math.abs(offsetHour));
            builder.append(":");
            if (offsetMinute == 0) {
                builder.append("00");
            } else {
                builder.append(offsetMinute);
            }
        } else if (offsetHour >= 10) {
            // Two-digit positive hours need no leading zero; 36000 seconds gives "10:00".
            builder.append(offsetHour);
            builder.append(":");
            if (offsetMinute == 0) {
                builder.append("00");
            } else {
                builder.append(offsetMinute);
            }
        } else if (offsetHour <= -10) {
            // The hour already carries its minus sign, so -36000 seconds gives "-10:00".
            builder.append(offsetHour);
            builder.append(":");
            if (offsetMinute == 0) {
                builder.append("00");
            } else {
                builder.append(offsetMinute);
            }
        }
        return builder.toString();
    }
}
