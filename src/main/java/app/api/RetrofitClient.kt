/*
 * Wraps one Retrofit instance, built at construction from the given base URL and OkHttp client,
 * that converts bodies with MyGsonConverterFactory over GsonUtil's Gson.
 */
package app.api

import com.SelneTix.tools.GsonUtil
import com.jalsario.openapi.converter.MyGsonConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RetrofitClient(baseUrl: String, okhttpClient: OkHttpClient) {
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okhttpClient)
        .addConverterFactory(
            MyGsonConverterFactory.create(
                GsonUtil.getGson()
            )
        )
        .build()
}
