/*
 * Holds a subscription-status record decoded by Gson; every field except realPaid and autoRenew
 * may be null.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The JSON key expireTimeMs maps to expireTime, and account nests another record of this same
 * type.
 */
@Keep
data class SubscriptionRecordResponse (
     @SerializedName("subscribing")
     val subscribing: Boolean?,
    @SerializedName("eligible")
    val eligible:Boolean?,
    @SerializedName("expireTimeMs")
    val expireTime: Long?,
    @SerializedName("productId")
    val productId: String?,
    @SerializedName("realPaid")
    val realPaid: Boolean,
    @SerializedName("autoRenew")
    val autoRenew: Boolean,
    @SerializedName("account")
    val accountSubInfo: SubscriptionRecordResponse?,
)
