/*
 * Gson maps a JSON reply into a hasNext flag and a list of notification entries.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NotificationsResponse(
    @SerializedName("hasNext")
    val hasNext: Boolean,
    @SerializedName("items")
    val items: List<NotificationItem>
) {
    /**
     * Gson sets fields by reflection, so a missing JSON key leaves a declared non-null field null
     * at runtime.
     */
    @Keep
    data class NotificationItem(
        @SerializedName("id")
        val id: Int,
        @SerializedName("image")
        val image: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("desc")
        val desc: String,
        @SerializedName("link")
        val link: String,
        @SerializedName("createTime")
        val createTime: Long
    )
}
