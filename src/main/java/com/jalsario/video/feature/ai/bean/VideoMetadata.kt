package com.jalsario.video.feature.ai.bean

import androidx.annotation.Keep

/**
 * The source video's facts the price and the order are based on; videoTime in ms, size in bytes.
 */
@Keep
class VideoMetadata(
    val height: Int,
    val width: Int,
    val fps: Int,
    val videoTime: Long,
    val size: Long,
    val extension: String
)
