package app.ai.network

import android.util.ArrayMap
import com.google.gson.Gson
import com.jalsario.video.feature.ai.network.DataBean
import download.ChunkTask
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.lang.reflect.Type

/** Full AIGC service address of [path]. */
fun apiUrl(path: String): String = buildUrl(path)

/**
 * One signed JSON POST to the AIGC service, signed the same way as the upload (sign, P-Access-Key
 * and sysPara headers); the reply's DataBean envelope is unwrapped into [type].
 */
class ApiRequest(private val url: String) {
    private var params: ArrayMap<String, Any?> = ArrayMap()
    private var type: Type? = null

    fun params(params: ArrayMap<String, Any?>) = apply { this.params = params }

    fun type(type: Type) = apply { this.type = type }

    /** first = the server's code (-1 when no reply could be read), second = the parsed data or null. */
    suspend fun <T> execute(): Pair<Int, T?> {
        val gson = Gson()
        val sysPara = buildTimestampedParams()
        val body = gson.toJson(params)
        val request = Request.Builder()
            .url(url)
            .addHeader("sign", signParams(sysPara))
            .addHeader("P-Access-Key", prefix)
            .addHeader("sysPara", sysPara)
            .post(body.toRequestBody("application/json;charset=utf-8".toMediaType()))
            .build()
        return when (val result = ChunkTask.client.get().newCall(request).await()) {
            is ApiResult.Success -> try {
                val bean = gson.fromJson(result.data, DataBean::class.java)
                val data: T? = if (bean.code == 0 && bean.data != null && type != null) gson.fromJson(bean.data, type) else null
                Pair(bean.code, data)
            } catch (e: Exception) {
                e.printStackTrace()
                Pair(-1, null)
            }
            is ApiResult.Error -> Pair(result.code, null)
        }
    }
}
