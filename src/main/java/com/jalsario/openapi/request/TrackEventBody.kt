/*
 * A batch of tracked events, each with a name, a millisecond timestamp and parameters. The
 * SerializedName annotations fix each JSON key to the listed string, so the keys stay the same
 * even if a field is renamed in code.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TrackEventBody(
    @SerializedName("events")
    val events: List<Event>
) {
    @Keep
    data class Event(
        @SerializedName("eventName")
        val eventName: String,
        @SerializedName("eventTimeMs")
        val eventTimeMs: Long,
        @SerializedName("params")
        val params: Param
    ) {
        @Keep
        data class Param(
            @SerializedName("looksKey")
            val looksKey: String,
            @SerializedName("featureList")
            val featureList: List<String>
        )
    }
}
