package com.arcsoft.perfect365.common

import androidx.annotation.Keep
import com.google.gson.l_2
import i5.c_2

internal class HttpRequest {
    /**
     * Kept so the field names survive shrinking and still match the JSON keys.
     */
    @Keep
    private data class DataBean(
        val code: Int,
        @c_2(value = "msg", alternate = ["message"])
        val message: String,
        val data: l_2
    )
}
