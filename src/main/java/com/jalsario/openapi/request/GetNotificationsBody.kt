/*
 * Paging parameters for fetching notifications: the page size and the current page.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep

@Keep
data class GetNotificationsBody(
    val pageSize: Int,
    val currentPage: Int,
)
