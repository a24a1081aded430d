/*
 * Runs an OkHttp call on the IO dispatcher and turns its outcome into an HttpResult.
 */
package com.arcsoft.perfect365

import app.http.HttpResult
import app.http.HttpResult.Failure
import app.http.HttpResult.Success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Call

internal suspend fun Call.await(): HttpResult<String> {
    return withContext(Dispatchers.IO) {
        try {
            // execute blocks, which is why the call runs in the IO context. use closes the
            // response once the body has been read.
            execute().use { response ->
                if (response.isSuccessful) {
                    Success(response.body?.string())
                } else {
                    Failure(response.code, response.message)
                }
            }
        } catch (e: Exception) {
            // Any exception becomes a Failure with code -1, which keeps it apart from HTTP status
            // codes.
            Failure(-1, e.localizedMessage)
        }
    }
}
