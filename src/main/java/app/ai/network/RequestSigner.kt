/*
 * Builds request URLs, a timestamped JSON parameter string and its signature. The parameter
 * template is built per language code and cached. Each buildTimestampedParams call then fills in
 * the current Unix time in seconds. signParams hashes the prefix, the suffix and the body together
 * through encodeHash.
 */
package app.ai.network

import android.os.Build
import app.config.AppPaths
import app.config.ServerAddress
import com.SelneTix.tools.LocaleHelper
import java.text.MessageFormat
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

// Caches the common params per language code.
private class LanguageKeyedCache : ReadOnlyProperty<Any?, String> {
    private val cache = HashMap<String, String>(2)
    override fun getValue(thisRef: Any?, property: KProperty<*>): String {
        val lang = LocaleHelper.getLanguageCode()
        // The other device values are frozen into the entry when a language is first seen.
        return cache.getOrPut(lang) { getCommonParams() }
    }
}

fun getCommonParams(): String = buildParamsJson()

val isProduction: Boolean by lazy {
    AppPaths.instance.isProduction
}
private val baseUrl: String by lazy {
    ServerAddress.of(if (isProduction) "https://aigc.service.example/aigcService"
    else "https://staging.service.example/aigcService")
}
val prefix: String by lazy { AppPaths.instance.guestAys }
private val suffix: String by lazy { AppPaths.instance.guestAmm }

private val basicDynamicHeader by LanguageKeyedCache()

private val template: String by LanguageKeyedCache()

/**
 * Written as a MessageFormat pattern: the opening brace is quoted so it stays literal, and
 * {0,number,#} prints the timestamp without grouping separators.
 */
private fun buildParamsJson(): String = """'{' "clientOs":"aphone","osVersion":"${Build.VERSION.RELEASE}","clientVersion":"1.28.11","country":"${LocaleHelper.getCountry()}","language":"${LocaleHelper.getLanguageCode()}","imei":"${AppPaths.instance.deviceInfo}","model":"${Build.MODEL}","channel":1,"apiVer":"V1","timeStamp":{0,number,#}}"""

fun buildTimestampedParams(): String =
    MessageFormat(template).format(arrayOf(System.currentTimeMillis() / 1000))

fun buildUrl(path: String): String =
    "$baseUrl/$path"

fun signParams(jsonBody: String): String =
    encodeHash("$prefix$suffix$jsonBody")
