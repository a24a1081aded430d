/*
 * Holds process-wide HTTP configuration: a shared OkHttpClient and a hook that fills a form body
 * for POST requests.
 */
package com.arcsoft.perfect365

import android.util.ArrayMap

import androidx.annotation.Keep

import com.google.gson.JsonElement

import kotlin.properties.Delegates

import okhttp3.FormBody
import okhttp3.OkHttpClient

open class HttpRequest {

    /**
     * Both properties use notNull delegates, so reading either one before it has been assigned
     * throws IllegalStateException.
     */
    companion object {
        /**
         * Default post http request constructor
         */
        @JvmStatic
        var defaultPostHttpConstructor: (Int, FormBody.Builder, ArrayMap<String, kotlin.Any?>) -> Unit by Delegates.notNull()

        /**
         * Http client
         */
        @JvmStatic
        var httpClient: OkHttpClient by Delegates.notNull()
    }

    @Keep
    private data class DataBean(val code: Int, val message: String, val data: JsonElement)
}
