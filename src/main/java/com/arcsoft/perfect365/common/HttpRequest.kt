/*
 * Wraps a private response shape that Gson fills from either a "msg" or "message" key, keeping
 * data as raw JSON.
 */
package com.arcsoft.perfect365.common

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

internal class HttpRequest {
    @Keep
    private data class DataBean(
        val code: Int,
        @SerializedName(value = "msg", alternate = ["message"])
        val message: String,
        val data: JsonElement
    )
}
