/*
 * Gson fills this by reflection from a JSON reply holding a version string and a list of
 * origin/value pairs.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EffectConfigResponse(
    @SerializedName("configVersion")
    val configVersion: String,
    @SerializedName("result")
    val result: List<ConfigBean>
) {
    @Keep
    data class ConfigBean(
        @SerializedName("origin")
        val origin: String,
        @SerializedName("value")
        val value: String
    )
}
