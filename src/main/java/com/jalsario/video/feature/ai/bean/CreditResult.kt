package com.jalsario.video.feature.ai.bean

import androidx.annotation.Keep

/**
 * The user's AI-enhance credits (assets/voucher): the total granted, the unused vouchers (each one
 * a voucher token sent with an order), and when the next credits are granted (ms).
 */
@Keep
class CreditResult(
    val total: Int,
    val unused: List<String>,
    val nextSendTimeMs: Long
)
