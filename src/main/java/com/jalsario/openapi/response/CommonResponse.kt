/*
 * Holds a decoded API reply together with a string taken from the raw reply text. buildWrappedJson
 * rewrites a raw reply so that parsing it into CommonResponse fills both properties. oriJson
 * receives the URL-encoded data field and result receives the whole reply. The code, msg and data
 * getters then read through result, with fallbacks for when it is null.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject

@Keep
data class CommonResponse<T>(@SerializedName(PARAM_ORI_JSON) val oriJson: String,
                             @SerializedName(PARAM_CONVERTER_RESULT) val result: ConverterResult<T>?) {

    /**
     * Falls back to -1 when result is null, the same value as ConverterResult's default code.
     */
    val code: Int
        get() = result?.code ?: -1

    val msg: String
        get() = result?.msg ?: ""

    val data: T?
        get() = result?.data


    @Keep
    data class ConverterResult<T>(
            @SerializedName("code") val code: Int = -1,
            @SerializedName("msg") val msg: String = "",
            @SerializedName("data") val data: T? = null)


    companion object {
        /**
         * 转换参数key，对应接口返回的原始数据格式json
         */
        private const val PARAM_ORI_JSON = "oriJson"

        /**
         * 转换参数key，对应接口返回的数据结构定义为 [ConverterResult] 对象的json字符串
         * 此转换是为了可以带有原始json字符串传到各层使用。
         */
        private const val PARAM_CONVERTER_RESULT = "result"

        /**
         * 创建构建json字串
         *
         * @return 转换后的可解析出包含原始json字符串的json字符串
         */
        @Throws(UnsupportedEncodingException::class)
        fun buildWrappedJson(oriJson: String): String {
            //如果data存在,使用data的内容,不存在或解析失败,使用空串
            var dataField = ""
            try {
                // Invalid JSON or a missing data key throws here and leaves dataField empty.
                dataField = JSONObject(oriJson).get("data").toString()
            } catch (e: Exception) {
            }
            // oriJson is inserted unescaped as the result value, so it must be valid JSON. For
            // example, {"code":0,"data":{"a":1}} yields
            // {"oriJson":"%7B%22a%22%3A1%7D","result":{"code":0,"data":{"a":1}}}.
            return StringBuilder()
                    .append("{\"")
                    .append(PARAM_ORI_JSON)
                    .append("\":\"")
                    .append(URLEncoder.encode(dataField, "UTF-8"))
                    .append("\",\"")
                    .append(PARAM_CONVERTER_RESULT)
                    .append("\":")
                    .append(oriJson)
                    .append("}")
                    .toString()
        }
    }
}
