package com.jalsario.openapi.response

import androidx.annotation.Keep
import i5.c_2

/**
 * accountSubInfo is this same type, so records can nest; expireTime uses key expireTimeMs.
 */
@Keep
data class SubscriptionRecordResponse (
     @c_2("subscribing")
     val subscribing: Boolean?,
    @c_2("eligible")
    val eligible:Boolean?,
    @c_2("expireTimeMs")
    val expireTime: Long?,
    @c_2("productId")
    val productId: String?,
    @c_2("realPaid")
    val realPaid: Boolean,
    @c_2("autoRenew")
    val autoRenew: Boolean,
    @c_2("account")
    val accountSubInfo: SubscriptionRecordResponse?,
)
