package com.jalsario.openapi.request

import androidx.annotation.Keep
import json.JsonField

@Keep
data class TrackEventBody(
    @JsonField("events")
    val events: List<Event>
) {
    /**
     * Every event needs a non-null params; featureList may be empty but never null.
     */
    @Keep
    data class Event(
        @JsonField("eventName")
        val eventName: String,
        @JsonField("eventTimeMs")
        val eventTimeMs: Long,
        @JsonField("params")
        val params: Param
    ) {
        @Keep
        data class Param(
            @JsonField("looksKey")
            val looksKey: String,
            @JsonField("featureList")
            val featureList: List<String>
        )
    }
}
