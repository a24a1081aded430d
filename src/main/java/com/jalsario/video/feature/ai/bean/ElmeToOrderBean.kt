package com.jalsario.video.feature.ai.bean

import androidx.annotation.Keep

/**
 * One AI-enhance order; status 1 or 2 is final, progress runs 0..100, finishTime is the estimated
 * finish time (ms).
 */
@Keep
class ElmeToOrderBean(
    val orderId: Int,
    val status: Int,
    val progress: Int,
    val finishTime: Long
)
