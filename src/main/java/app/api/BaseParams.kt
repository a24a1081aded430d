/*
 * Each map value is already a complete JSON fragment of the form "key":value, so toJson only joins
 * the fragments with commas and wraps them in braces. The device and locale values are read from
 * Build and LocaleHelper when the map is first accessed, not when the object is constructed.
 */
package app.api

import android.os.Build
import com.SelneTix.tools.LocaleHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the base params (device and locale info) that are folded into the
 * signed payload of each request. The params are built lazily on first use.
 */
class BaseParams {

    enum class SubscriptionState {
        None,
        FreeTrial,
        RealPaid
    }

    /**
     * ConcurrentHashMap does not iterate in insertion order, so the order of fields in the JSON is
     * not fixed. The channel value is a number and is left unquoted.
     */
    private val paramsLazy = lazy {
        ConcurrentHashMap<String, String>().apply {
            this["clientOs"] = "\"clientOs\":\"aphone\""
            this["apiVer"] = "\"apiVer\":\"V1\""
            this["osVersion"] = "\"osVersion\":\"${Build.VERSION.RELEASE}\""
            this["country"] = "\"country\":\"${LocaleHelper.getCountry()}\""
            this["language"] = "\"language\":\"${LocaleHelper.getLanguageCode()}\""
            this["model"] = "\"model\":\"${Build.MODEL}\""
            this["channel"] = "\"channel\":1"
        }
    }
    private val params: ConcurrentHashMap<String, String> by paramsLazy
    private var subscriptionState: SubscriptionState = SubscriptionState.None

    fun addParam(key: String, value: String): BaseParams {
        // Adding a key that already exists replaces its fragment. For example, addParam("imei",
        // "ab") stores "imei":"ab".
        params[key] = "\"$key\":\"$value\""
        return this
    }

    fun toJson(): String {
        val scope = "{"
        params.run {
            val builder = StringBuilder(scope)
            values.forEach { value ->
                builder.append(value).append(",")
            }
            // timeStamp is always appended last, after the comma that follows each value, so the
            // output never ends with a trailing comma. For example, a clock reading of 1234567 ms
            // with an empty map gives {"timeStamp":1234}.
            return builder.append("\"timeStamp\":${System.currentTimeMillis() / 1000}").append("}")
                .toString()
        }
    }

    companion object
}
