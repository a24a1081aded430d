package app.http

/** Outcome of one HTTP call: the body text, or the HTTP code (-1 for a local failure) and message. */
sealed class HttpResult<out T> {
    data class Success<out T>(val value: T?) : HttpResult<T>()

    data class Failure(val code: Int, val message: String?) : HttpResult<Nothing>()
}
