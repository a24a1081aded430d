package com.jalsario.openapi.response

import androidx.annotation.Keep
import i5.c_2

/**
 * Keep stops code shrinking from removing or renaming these classes and their fields.
 */
@Keep
data class EffectConfigResponse(
    @c_2("configVersion")
    val configVersion: String,
    @c_2("result")
    val result: List<ConfigBean>
) {
    @Keep
    data class ConfigBean(
        @c_2("origin")
        val origin: String,
        @c_2("value")
        val value: String
    )
}
