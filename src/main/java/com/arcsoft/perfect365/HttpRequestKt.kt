package com.arcsoft.perfect365

import result.ApiResult
import result.ApiResult.Failure
import result.ApiResult.Success
import coroutines.Dispatchers
import coroutines.withContext

import okhttp3.Call

internal suspend fun Call.await(): ApiResult<String> {
    // The blocking execute() runs on the IO dispatcher, off the caller's thread.
    return withContext(Dispatchers.io) {
        try {
            // use closes the response even when reading the body fails.
            execute().use { response ->
                if (response.isSuccessful) {
                    Success(response.body?.string())
                } else {
                    Failure(response.code, response.message)
                }
            }
        } catch (e: Exception) {
            // Thrown errors become code -1.
            Failure(-1, e.localizedMessage)
        }
    }
}
