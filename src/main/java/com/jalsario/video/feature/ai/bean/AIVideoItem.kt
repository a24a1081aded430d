package com.jalsario.video.feature.ai.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One enhanced video handed to the playing screen: its cover image and its video address.
 */
@Keep
class AIVideoItem(
    val cover: String?,
    val video: String?
) : Serializable
