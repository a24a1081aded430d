/*
 * Every logging method routes to log(tag, message, level), which reads the debug flag and the tag
 * only; the flag starts false and only setDebugEnabled changes it.
 */
package com.SelneTix.tools;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Logger {
    private static boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logDebug(@Nullable String tag, @NonNull String message) {
        log(tag, message, Log.DEBUG);
    }

    /**
     * Identical to logDebug, passing the DEBUG level.
     */
    public static void logDebugMessage(@Nullable String tag, @NonNull String message) {
        log(tag, message, Log.DEBUG);
    }

    /**
     * Logs at the DEBUG level.
     */
    public static void log(@Nullable String tag, @NonNull String message) {
        log(tag, message, Log.DEBUG);
    }

    /**
     * The level and message parameters are accepted but never read, so callers cannot observe any
     * difference between levels.
     */
    public static void log(@Nullable String tag, @NonNull String message, int level) {
        // no output is written; only the tag is checked
        if (debugEnabled) {
            TextUtils.isEmpty(tag);
        }
    }

    /**
     * Passes DEBUG rather than an info level.
     */
    public static void logInfo(@Nullable String tag, @NonNull String message) {
        log(tag, message, Log.DEBUG);
    }

    /**
     * Only this entry point passes the ERROR level.
     */
    public static void logError(@Nullable String tag, @NonNull String message) {
        log(tag, message, Log.ERROR);
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }
}
