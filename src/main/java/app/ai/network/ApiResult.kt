/*
 * Holds either a successful payload or an error code and message.
 */
package app.ai.network

sealed class ApiResult<out T> {
    class Success<T>(val data: T) : ApiResult<T>()
    class Error<T>(val code: Int, val message: String?) : ApiResult<T>()
}
