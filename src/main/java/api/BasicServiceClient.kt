/*
 * Builds a Retrofit service from the caller's OkHttp client, aimed at the staging or production
 * address.
 */
package api

import android.app.Application
import app.api.RetrofitClient
import okhttp3.OkHttpClient

class BasicServiceClient(
    private val useStaging: Boolean,
    private val appContext: Application,
    private val httpClient: OkHttpClient
) {


    /**
     * Lazy, so the URL and Retrofit instance are built once, on first read.
     */
    private val apiService by lazy {
        val baseUrl = ApiConfig.getUrl(useStaging)
        RetrofitClient(baseUrl, httpClient)
            .retrofit
            .create(ApiConfig::class.java)
    }

}
