/*
 * Static facade over KvStoreKt: each getter and putter forwards a store name, key, and value or
 * default, with the possibly null Context moved to the last argument. AppInitializer.init calls
 * init at startup, before any locale setup. Only putString filters its input; the other putters
 * forward every value unchanged.
 */
package com.SelneTix.tools;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.KvStoreKt;

public class PreferenceHelper {

    /**
     * The default is what KvStoreKt receives when the key is absent; this method adds no fallback
     * of its own.
     */
    public static boolean getBoolean(@Nullable Context context, @NonNull String sp, @NonNull String key, boolean defaultValue) {
        return KvStoreKt.getBoolean(sp, key, defaultValue, context);
    }

    public static int getInt(@Nullable Context context, @NonNull String sp, @NonNull String key, int defaultValue) {
        return KvStoreKt.getInt(sp, key, defaultValue, context);
    }

    public static long getLong(@Nullable Context context, @NonNull String sp, @NonNull String key, long defaultValue) {
        return KvStoreKt.getLong(sp, key, defaultValue, context);
    }

    public static String getString(@Nullable Context context, @NonNull String sp, @NonNull String key, String defaultValue) {
        return KvStoreKt.getString(sp, key, defaultValue, context);
    }

    /**
     * Synchronized on the class, so concurrent init calls run one at a time.
     */
    public synchronized static void init(Context context) {
        KvStoreKt.initialize(context);
    }

    public static void putBoolean(@Nullable Context context, @NonNull String sp, @NonNull String key, boolean value) {
        KvStoreKt.putBoolean(sp, key, value, context);
    }

    public static void putInt(@Nullable Context context, @NonNull String sp, @NonNull String key, int value) {
        KvStoreKt.putInt(sp, key, value, context);
    }

    public static void putLong(@Nullable Context context, @NonNull String sp, @NonNull String key, long value) {
        KvStoreKt.putLong(sp, key, value, context);
    }

    /**
     * An empty or null value, or an empty key, is skipped without writing, so an existing entry
     * stays as it was rather than being cleared to "".
     */
    public static void putString(@Nullable Context context, @NonNull String sp, @NonNull String key, @NonNull String value) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            KvStoreKt.putString(sp, key, value, context);
        }
    }
}
