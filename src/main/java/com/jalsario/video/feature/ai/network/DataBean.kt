/*
 * Response envelope read by Gson: a numeric code, a message taken from either "msg" or "message",
 * and a raw JSON payload left unparsed for later conversion by the caller.
 */
package com.jalsario.video.feature.ai.network

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

@Keep
data class DataBean(
    val code: Int,
    @SerializedName(value = "msg", alternate = ["message"])
    val message: String,
    val data: JsonElement
)
