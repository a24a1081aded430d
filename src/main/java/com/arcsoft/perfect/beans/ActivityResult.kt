/*
 * Pairs an activity's result code with its optional returned Intent.
 */
package com.arcsoft.perfect.beans

import android.content.Intent

import androidx.annotation.Keep

@Keep
data class ActivityResult(
    val resultCode: Int,
    val data: Intent?
)
