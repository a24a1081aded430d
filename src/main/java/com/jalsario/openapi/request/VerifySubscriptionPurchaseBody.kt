/*
 * Request body carrying a product id and purchase token for purchase verification.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep

@Keep
data class VerifySubscriptionPurchaseBody(
    val productId: String,
    val purchaseToken: String
)
