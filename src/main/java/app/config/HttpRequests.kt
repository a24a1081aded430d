/*
 * Sends signed form POST requests and reports the outcome through a JsonCallback.
 * sendPostHttpRequest starts a coroutine on AppCoroutineScope. sendPostRequest builds the body
 * from sysPara, bizPara and their sign, then awaits the shared HttpRequest.httpClient.
 * launchPostRequest parses a success on Dispatchers.Default and posts onSuccess or onError to the
 * main thread.
 */
package app.config

import app.http.HttpResult
import com.SelneTix.tools.GsonUtil
import com.arcsoft.perfect365.HttpRequest
import com.arcsoft.perfect365.await
import com.arcsoft.perfect365.common.AppCoroutineScope
import com.arcsoft.perfect365.common.JsonCallback
import com.jalsario.video.feature.server.bean.BaseSysParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request

    // POST方法
    fun <T> sendPostHttpRequest(url:String, tag:Int, postData: Any?, callback: JsonCallback<T>): Job =
		launchPostRequest(AppCoroutineScope,url,tag,postData,callback)

    private fun <T> launchPostRequest(
        scope: CoroutineScope,
        url:String,
        tag:Int,
        postData: Any?,
        callback: JsonCallback<T>
    ): Job {
        return scope.launch(Dispatchers.IO){
            try {
                when(val json = sendPostRequest(url,tag,postData)) {
                    is HttpResult.Success -> {
                        // onSuccess is posted to Main while onResult runs at once on the IO
                        // thread, so onResult may finish before onSuccess starts.
                        val result = withContext(Dispatchers.Default){ callback.parse(json.value) }
                        launch (Dispatchers.Main){ callback.onSuccess(result) }
                        callback.onResult(result,json.value)
                    }
                    is HttpResult.Failure -> launch(Dispatchers.Main){
                        callback.onError(json.code, json.message)
                    }
                }
            } catch (exception: Exception) {
                // This catches exceptions from parse or onResult, since sendPostRequest already
                // turns its own exceptions into Failure; they reach onError with code -1.
                launch(Dispatchers.Main){
                    callback.onError(-1, exception.localizedMessage)
                }
            }
        }
    }

    suspend fun sendPostRequest(
        name:String,
        tag:Int,
        tData: Any?
    ): HttpResult<String> = withContext(Dispatchers.IO) {
        try {
            val builder = FormBody.Builder()
            // A String is sent as is, null becomes "{}", and any other object is serialized by
            // Gson, e.g. mapOf("id" to 1) gives {"id":1}.
            val bizPara = when (tData) {
                null -> "{}"
                is String -> tData
                else -> GsonUtil.getGson().toJson(tData)
            }

            val sysPara = BaseSysParams.BaseParameter.getInstance().obtain(tag)
            val sysParaJson = sysPara.toJson()

            builder.add("sysPara", sysParaJson)
            builder.add("bizPara", bizPara)
            // The sign is made from the same two strings placed in the form, so neither may change
            // after this point.
            builder.add("sign", BaseSysParams.combineSign(sysParaJson, bizPara))

            val request = Request.Builder().tag(tag).url(name).post(builder.build()).build()
            HttpRequest.httpClient.newCall(request).await()

        } catch (e: Exception){
            HttpResult.Failure(-1,e.localizedMessage)
        }

    }

    // POST End
