package ui

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value store over SharedPreferences: sp names the preferences file, key the entry. A null
 * context falls back to the application context that initialize stored; with neither, reads give
 * the default and writes are dropped.
 */
private var appContext: Context? = null

fun initialize(context: Context?) {
    if (context != null) {
        appContext = context.applicationContext ?: context
    }
}

private fun prefs(sp: String, context: Context?): SharedPreferences? =
    (context ?: appContext)?.getSharedPreferences(sp, Context.MODE_PRIVATE)

fun getBoolean(sp: String, key: String, defaultValue: Boolean, context: Context?): Boolean =
    prefs(sp, context)?.getBoolean(key, defaultValue) ?: defaultValue

fun getInt(sp: String, key: String, defaultValue: Int, context: Context?): Int =
    prefs(sp, context)?.getInt(key, defaultValue) ?: defaultValue

fun getLong(sp: String, key: String, defaultValue: Long, context: Context?): Long =
    prefs(sp, context)?.getLong(key, defaultValue) ?: defaultValue

fun getString(sp: String, key: String, defaultValue: String?, context: Context?): String? =
    prefs(sp, context)?.getString(key, defaultValue) ?: defaultValue

fun putBoolean(sp: String, key: String, value: Boolean, context: Context?) {
    prefs(sp, context)?.edit()?.putBoolean(key, value)?.apply()
}

fun putInt(sp: String, key: String, value: Int, context: Context?) {
    prefs(sp, context)?.edit()?.putInt(key, value)?.apply()
}

fun putLong(sp: String, key: String, value: Long, context: Context?) {
    prefs(sp, context)?.edit()?.putLong(key, value)?.apply()
}

fun putString(sp: String, key: String, value: String?, context: Context?) {
    prefs(sp, context)?.edit()?.putString(key, value)?.apply()
}
