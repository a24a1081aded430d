/*
 * Describes the JSON shape of a banner configuration reply so that Gson can map it: a version
 * string plus a list of banner entries. Each entry carries its display window, target link,
 * tracking name, priority and text fields, and every field is bound to an explicit JSON key.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BannerResponse(
    @SerializedName("configVersion")
    val configVersion: String,
    @SerializedName("result")
    val result: List<BannerBean>
) {

    /**
     * Only fullScreenUrl is declared nullable, so its key may be absent from an entry.
     */
    @Keep
    data class BannerBean(
        @SerializedName("id")
        val id: Int,
        @SerializedName("fileUrl")
        val fileUrl: String,
        @SerializedName("dateStart")
        val dateStart: Long,
        @SerializedName("dateEnd")
        val dateEnd: Long,
        @SerializedName("link")
        val link: String,
        @SerializedName("trackingName")
        val trackingName: String,
        @SerializedName("clientVer")
        val clientVer: String,
        @SerializedName("sponsor")
        val sponsor: String,
        @SerializedName("priority")
        val priority: Int,
        @SerializedName("localImpression")
        val localImpression: Int,
        @SerializedName("localClick")
        val localClick: Int,
        @SerializedName("conditions")
        val conditions: Int,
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
        // 全屏资源地址
        @SerializedName("fullScreenUrl")
        val fullScreenUrl: String?
    )
}
