/*
 * Describes the JSON body of a popup configuration response so Gson can parse it into plain
 * values. The outer object holds a version string and a list of popup entries. Each entry holds
 * display text, start and end times in milliseconds, numeric targeting fields and a list of detail
 * files.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PopupResponse(
    @SerializedName("configVersion")
    val configVersion: String,
    @SerializedName("result")
    val result: List<PopupBean>
) {

    /**
     * Gson fills fields by reflection, so a key missing from the JSON can leave a non-null String
     * or List field null at runtime, and a numeric field zero.
     */
    @Keep
    data class PopupBean(
        @SerializedName("id")
        val id: Int,
        @SerializedName("dateStartMs")
        val dateStartMs: Long,
        @SerializedName("dateEndMs")
        val dateEndMs: Long,
        @SerializedName("link")
        val link: String,
        @SerializedName("trackingName")
        val trackingName: String,
        @SerializedName("clientVer")
        val clientVer: String,
        @SerializedName("priority")
        val priority: Int,
        @SerializedName("userRange")
        val userRange: Int,
        @SerializedName("fileType")
        val fileType: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("desc")
        val desc: String,
        @SerializedName("buttonText")
        val buttonText: String,
        @SerializedName("aipointsCondition")
        val aipointsCondition: Int,
        @SerializedName("showCount")
        val showCount: Int,
        @SerializedName("icon")
        val icon: String,
        @SerializedName("details")
        val details: List<DetailsBean>
    ) {

        /**
         * Each details entry pairs a fileType number with thumb and file strings.
         */
        @Keep
        data class DetailsBean(
            @SerializedName("fileType")
            val fileType: Int,
            @SerializedName("thumb")
            val thumb: String,
            @SerializedName("file")
            val file: String
        )
    }
}
