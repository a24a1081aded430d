package com.jalsario.video.feature.ai.bean

import androidx.annotation.Keep

/**
 * One AI-enhance order; status 1 or 2 is final, progress runs 0..100, finishTime is the estimated
 * finish time (ms); video is the enhanced result's address and size its length in bytes, given once
 * the order is done.
 */
@Keep
class ElmeToOrderBean(
    val orderId: Int,
    val status: Int,
    val progress: Int,
    val finishTime: Long,
    val video: String? = null,
    val size: Long = 0
)
