/*
 * Pairs a type code with a point count, kept under its names for reflection-based parsing.
 */
package com.jalsario.video.feature.ai.network

import androidx.annotation.Keep

@Keep
class PriceInfo(
    val type: Int,
    val points: Int
)
