/*
 * Turns durations given in milliseconds or seconds into zero-padded clock strings, formats epoch
 * timestamps with a date pattern, and counts the days left until a timestamp. The clock formatters
 * share one shape: minutes and seconds while under an hour, hours:minutes:seconds from one hour
 * up, and a fixed ceiling once the hours pass 99. Each of them relies on padTwoDigits for its
 * fields.
 */
package app.feature;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    /**
     * Example: 61234 ms gives ms 234, 61 seconds and 1 minute, so the result is "01:01.234".
     * 3725000 ms takes the hour branch and gives "01:02:05.0".
     */
    public static String formatClockMillis(long millis) {
        int ms = (int) millis % 1000;
        if (millis < 1000) {
            return "00:00." + ms;
        }

        int totalSeconds = (int) millis / 1000;
        int minutes = totalSeconds / 60;

        if (minutes < 60) {
            int seconds = totalSeconds % 60;
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds) + "." + ms;
        }

        int hours = minutes / 60;
        if (hours > 99) {
            // The ceiling string has no millisecond part.
            return "99:59:59";
        }

        minutes = minutes % 60;
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":"
                + padTwoDigits(totalSeconds - hours * 3600 - minutes * 60) + "." + ms;
    }

    public static String formatClockFromMillis(long millis) {
        // Division by 1000 truncates, so 1999 ms formats the same as 1000 ms.
        return formatClock((int)millis / 1000);
    }

    public static String formatClockHms(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }

        int totalSeconds = (int) seconds;
        int minutes = totalSeconds / 60;

        if (minutes < 60) {
            int secs = totalSeconds % 60;
            return padTwoDigits(minutes) + ":" + padTwoDigits(secs);
        }

        int hours = minutes / 60;
        if (hours > 99) {
            return "99:59:59";
        }

        minutes = minutes % 60;
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":"
                + padTwoDigits((int)(seconds - hours * 3600 - minutes * 60));
    }

    /**
     * Unlike formatClock, durations under an hour still get an hour field: 90 seconds gives
     * "00:01:30". Non-positive input still returns the two-field "00:00".
     */
    public static String formatClockHourZero(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }

        int totalSeconds = (int) seconds;
        int minutes = totalSeconds / 60;

        if (minutes < 60) {
            int secs = totalSeconds % 60;
            return "00:" + padTwoDigits(minutes) + ":" + padTwoDigits(secs);
        }

        int hours = minutes / 60;
        if (hours > 99) {
            return "99:59:59";
        }

        minutes = minutes % 60;
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":"
                + padTwoDigits((int)(seconds - hours * 3600 - minutes * 60));
    }

    /**
     * Example: 3725 seconds gives 62 minutes, then 1 hour and 2 minutes, and the seconds field is
     * 3725 - 3600 - 120 = 5, so the result is "01:02:05". Input of 360000 or more reaches 100
     * hours and returns "99:59:59".
     */
    public static String formatClock(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }

        int totalSeconds = (int) seconds;
        int minutes = totalSeconds / 60;

        if (minutes < 60) {
            int secs = totalSeconds % 60;
            return padTwoDigits(minutes) + ":" + padTwoDigits(secs);
        }

        int hours = minutes / 60;
        if (hours > 99) {
            return "99:59:59";
        }

        minutes = minutes % 60;
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":"
                + padTwoDigits((int)(seconds - hours * 3600 - minutes * 60));
    }

    public static String currentTimestamp() {
        // The pattern yields a 14-digit string in the default time zone.
        return formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }

    public static String formatDate(long timestamp, String pattern) {
        Date date = new Date(timestamp);
        // A new SimpleDateFormat is built on each call, so callers on different threads share no
        // formatter. It uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    // Whole days left until the timestamp, never less than 1
    public static int daysUntil(long targetTimestamp) {
        long now = System.currentTimeMillis();
        // 86400000 is the number of milliseconds in a day, and ceil rounds any partial day up: 1.2
        // days ahead gives 2.
        int days = (int) Math.ceil((targetTimestamp - now) / 86400000f);
        if (days < 1) days = 1;
        return days;
    }

    private static String padTwoDigits(int value) {
        // Only 0 through 9 get a leading zero. Negative values and values of 10 or more are
        // returned unchanged.
        return (value >= 0 && value < 10) ? "0" + value : "" + value;
    }
}
