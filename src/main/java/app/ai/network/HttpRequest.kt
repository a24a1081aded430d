/*
 * Runs an OkHttp call synchronously on the IO dispatcher and turns its outcome into an ApiResult.
 */
package app.ai.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call

suspend fun Call.await(): ApiResult<String?> =
    withContext(Dispatchers.IO) {
        try {
            execute().use { response ->
                if (response.isSuccessful) ApiResult.Success(response.body?.string())
                else ApiResult.Error(response.code, response.message)
            }
        } catch (e: Exception) {
            // Any thrown exception, such as a network failure, becomes code -1.
            ApiResult.Error(-1, e.localizedMessage)
        }
    }
