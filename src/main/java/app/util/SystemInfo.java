package app.util;

import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The system settings the SDK reports with: language and time zone.
 */
public final class SystemInfo {
    private static String language;
    private static String timeZone;

    private SystemInfo() {
    }

    public static void init(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        language = locale.toLanguageTag();
        timeZone = TimeZone.getDefault().getID();
    }
}
