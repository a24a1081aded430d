package com.jalsario.openapi.response

import androidx.annotation.Keep
import i5.c_2

/**
 * Keep on this class does not reach the nested class, so PopularToolItem is annotated as well.
 */
@Keep
data class PopularToolsResponse(
    @c_2("configVersion")
    val configVersion: String,
    @c_2("result")
    val result: List<PopularToolItem>
) {
    @Keep
    data class PopularToolItem(
        @c_2("id")
        val id: Int,
        @c_2("file")
        val file: String,
        @c_2("title")
        val title: String,
        @c_2("link")
        val link: String,
        @c_2("fileType")
        val fileType: Int,
        @c_2("fileCover")
        val fileCover: String,
        @c_2("trackingName")
        val trackingName: String,
        @c_2("pro")
        val pro: Boolean
    )
}
