package com.jalsario.openapi.response

import androidx.annotation.Keep
import i5.c_2

@Keep
data class PopupResponse(
    @c_2("configVersion")
    val configVersion: String,
    @c_2("result")
    val result: List<PopupBean>
) {

    @Keep
    data class PopupBean(
        @c_2("id")
        val id: Int,
        @c_2("dateStartMs")
        val dateStartMs: Long,
        @c_2("dateEndMs")
        val dateEndMs: Long,
        @c_2("link")
        val link: String,
        @c_2("trackingName")
        val trackingName: String,
        @c_2("clientVer")
        val clientVer: String,
        @c_2("priority")
        val priority: Int,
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
        val aipointsCondition: Int,
        @c_2("showCount")
        val showCount: Int,
        @c_2("icon")
        val icon: String,
        @c_2("details")
        val details: List<DetailsBean>
    ) {

        @Keep
        data class DetailsBean(
            @c_2("fileType")
            val fileType: Int,
            @c_2("thumb")
            val thumb: String,
            @c_2("file")
            val file: String
        )
    }
}
