package com.jalsario.openapi.response

import androidx.annotation.Keep
import i5.c_2

@Keep
data class ContentResponse(
    @c_2("configVersion")
    val configVersion: String,
    @c_2("result")
    val result: List<ContentGroup>
) {
    @Keep
    data class ContentGroup(
        @c_2("categoryCode")
        val categoryCode: Int,
        @c_2("categoryName")
        val categoryName: String,
        @c_2("items")
        val items: List<ContentItem>
    ) {
        @Keep
        data class ContentItem(
            @c_2("id")
            val id: Int,
            @c_2("trackName")
            val trackName: String,
            @c_2("thumbUrl")
            val thumbUrl: String,
            @c_2("fileUrl")
            val fileUrl: String,
            @c_2("title")
            val title: String,
            @c_2("pro")
            val pro: Boolean,
            @c_2("type")
            val type: Int,
            @c_2("key")
            val key: String,
            @c_2("effectValue")
            val effectValue: Int
        )
    }
}
