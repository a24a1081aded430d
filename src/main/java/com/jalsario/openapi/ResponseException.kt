/*
 * Wraps a failure in an exception that carries a numeric error code and a user-facing message, and
 * can turn itself into an error CommonResponse so callers can return a result instead of throwing.
 * The factory picks the code by exception type: HTTP and unknown-host failures share one code,
 * both timeout types share another, both JSON parse types share a third, and anything else gets a
 * generic code with the original message appended.
 */
package com.jalsario.openapi

import com.google.gson.JsonParseException
import com.jalsario.openapi.response.CommonResponse
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

class ResponseException(private val code: Int = -1, private val errorMsg: String = "Unknown error.") :
    RuntimeException(errorMsg) {

    /**
     * Builds the response with an empty string as its first argument and the stored code and
     * message as its ConverterResult.
     */
    fun <T> toCommonResponse(): CommonResponse<T> {
        return CommonResponse("", CommonResponse.ConverterResult(code, errorMsg))
    }

    companion object factory {
        private const val UNKNOWN = 2003 // 系统错误
        private const val PARSE_ERROR = 2002 // 数据解析错误
        private const val TIMEOUT_ERROR = 2001 // 请求超时
        private const val HTTP_ERROR = 2000 // 网络错误

        // Maps a failure to an error code and a user-facing message.
        fun fromThrowable(e: Throwable): ResponseException =
            when (e) {
                is HttpException -> ResponseException(HTTP_ERROR, "网络异常(${e.code()},${e.message()})")
                is UnknownHostException -> ResponseException(HTTP_ERROR, "网络连接失败，请检查后再试")
                is ConnectTimeoutException -> ResponseException(TIMEOUT_ERROR, "请求超时，请稍后再试")
                is SocketTimeoutException -> ResponseException(TIMEOUT_ERROR, "请求超时，请稍后再试")
                is JsonParseException -> ResponseException(
                    PARSE_ERROR,
                    "数据解析错误，请检查服务器返回数据内容"
                )
                is JSONException -> ResponseException(
                    PARSE_ERROR,
                    "数据解析错误，请检查服务器返回数据内容"
                )
                else -> ResponseException(UNKNOWN, "系统错误(${e.message})")
            }
    }
}
