/*
 * Gson maps a JSON reply into a config version string and a list of tool entries, each with file,
 * cover, link, tracking name and pro flag.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PopularToolsResponse(
    @SerializedName("configVersion")
    val configVersion: String,
    @SerializedName("result")
    val result: List<PopularToolItem>
) {
    @Keep
    data class PopularToolItem(
        @SerializedName("id")
        val id: Int,
        @SerializedName("file")
        val file: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("link")
        val link: String,
        @SerializedName("fileType")
        val fileType: Int,
        @SerializedName("fileCover")
        val fileCover: String,
        @SerializedName("trackingName")
        val trackingName: String,
        @SerializedName("pro")
        val pro: Boolean
    )
}
