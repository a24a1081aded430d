/*
 * Gson model for a content listing response: a config version string and a list of category
 * groups, each holding its code, name and items; every property's JSON key is fixed by
 * @SerializedName, so renaming a Kotlin property leaves the mapping unchanged.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ContentResponse(
    @SerializedName("configVersion")
    val configVersion: String,
    @SerializedName("result")
    val result: List<ContentGroup>
) {
    /**
     * One category and the items listed under it.
     */
    @Keep
    data class ContentGroup(
        @SerializedName("categoryCode")
        val categoryCode: Int,
        @SerializedName("categoryName")
        val categoryName: String,
        @SerializedName("items")
        val items: List<ContentItem>
    ) {
        /**
         * A single entry with its track, thumbnail and file URLs, pro flag, type, key and effect
         * value.
         */
        @Keep
        data class ContentItem(
            @SerializedName("id")
            val id: Int,
            @SerializedName("trackName")
            val trackName: String,
            @SerializedName("thumbUrl")
            val thumbUrl: String,
            @SerializedName("fileUrl")
            val fileUrl: String,
            @SerializedName("title")
            val title: String,
            @SerializedName("pro")
            val pro: Boolean,
            @SerializedName("type")
            val type: Int,
            @SerializedName("key")
            val key: String,
            @SerializedName("effectValue")
            val effectValue: Int
        )
    }
}
