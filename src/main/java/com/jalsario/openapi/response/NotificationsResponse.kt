package com.jalsario.openapi.response

import androidx.annotation.Keep
import i5.c_2

/**
 * Keep covers only this class, so NotificationItem carries its own annotation.
 */
@Keep
data class NotificationsResponse(
    @c_2("hasNext")
    val hasNext: Boolean,
    @c_2("items")
    val items: List<NotificationItem>
) {
    @Keep
    data class NotificationItem(
        @c_2("id")
        val id: Int,
        @c_2("image")
        val image: String,
        @c_2("title")
        val title: String,
        @c_2("desc")
        val desc: String,
        @c_2("link")
        val link: String,
        @c_2("createTime")
        val createTime: Long
    )
}
