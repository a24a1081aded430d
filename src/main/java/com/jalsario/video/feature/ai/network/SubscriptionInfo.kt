/*
 * Holds an optional purchase token, transaction id and product id for one subscription.
 */
package com.jalsario.video.feature.ai.network

import androidx.annotation.Keep

@Keep
class SubscriptionInfo(
    val purchaseToken: String?,
    val transactionId: String?,
    val productId: String?
)
