/*
 * Holds the decoded reply of a splash-screen endpoint: a configVersion string and a list of
 * SplashBean entries, each describing one splash item. Gson fills both classes by reflection,
 * using the names in @SerializedName as JSON keys. @Keep stops code shrinking from removing or
 * renaming these classes and fields, which would break that reflective mapping.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * @Description : 闪屏接口返回
 */
@Keep
data class SplashResponse(
    @SerializedName("configVersion")
    val configVersion: String,
    @SerializedName("result")
    val result: List<SplashBean>
) {
    /**
     * Each property reads the JSON key of the same name. Because Gson sets fields reflectively, a
     * key missing from the JSON leaves its field at the JVM default even though the Kotlin types
     * are non-null.
     */
    @Keep
    data class SplashBean(
        @SerializedName("id")
        val id: Int,
        @SerializedName("fileUrl")
        val fileUrl: String,
        @SerializedName("bigFileUrl")
        val bigFileUrl: String,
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
        val aipointsCondition: Int)
}
