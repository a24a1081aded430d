/*
 * Request body for querying subscription info; purchaseToken may be null.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep

@Keep
data class GetSubscriptionInfoBody(
    val purchaseToken: String?
)
