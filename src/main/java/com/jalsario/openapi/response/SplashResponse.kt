package com.jalsario.openapi.response

import androidx.annotation.Keep
import i5.c_2

/**
 * @Description : 闪屏接口返回
 */
@Keep
data class SplashResponse(
    @c_2("configVersion")
    val configVersion: String,
    @c_2("result")
    val result: List<SplashBean>
) {
    @Keep
    data class SplashBean(
        @c_2("id")
        val id: Int,
        @c_2("fileUrl")
        val fileUrl: String,
        @c_2("bigFileUrl")
        val bigFileUrl: String,
        @c_2("dateStart")
        val dateStart: Long,
        @c_2("dateEnd")
        val dateEnd: Long,
        @c_2("link")
        val link: String,
        @c_2("trackingName")
        val trackingName: String,
        @c_2("clientVer")
        val clientVer: String,
        @c_2("sponsor")
        val sponsor: String,
        @c_2("priority")
        val priority: Int,
        @c_2("localImpression")
        val localImpression: Int,
        @c_2("localClick")
        val localClick: Int,
        @c_2("conditions")
        val conditions: Int,
        @c_2("userRange")
        val userRange: Int,
        @c_2("fileType")
        val fileType: Int,
        @c_2("title")
        val title: String,
        @c_2("desc")
        val desc: String,
        @c_2("buttonText")
        val buttonText: String,
        @c_2("aipointsCondition")
        val aipointsCondition: Int)
}
