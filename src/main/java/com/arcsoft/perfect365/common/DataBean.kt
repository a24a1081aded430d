/*
 * Generic response wrapper pairing a status code and message with a typed payload.
 */
package com.arcsoft.perfect365.common

import androidx.annotation.Keep

@Keep
data class DataBean<T>(val code: Int, val message: String, val data: T)
