package app.api

import android.app.Application
import api.BasicServiceClient
import api.ContentApi
import api.ApiConfig
import api.ContentRequestServiceImpl
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DeviceInfo
import com.SelneTix.tools.Md5Utils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * SDK entry point — initialization, key registration, and service access.
 */
object SdkInitializer {
    private lateinit var customOkHttpClient: OkHttpClient

    private var primaryService: BasicServiceClient? = null
    private var secondaryService: ContentRequestServiceImpl? = null

    // Created on first use; the signing interceptor reads it on every request.
    private val baseParamsLazy = lazy { BaseParams() }
    /**
     * Shared with the signing interceptor, so params added here appear in every signed request
     * built afterwards.
     */
    val baseParams: BaseParams by baseParamsLazy

    /**
     * Set only by initWithClient, and only when the keys include one for the content URL.
     */
    fun getSecondaryService(): ContentRequestServiceImpl {
        if (secondaryService == null) {
            throw RuntimeException(
                "You must init access key for CONTENT SERVICE before call this method!"
            )
        }
        return secondaryService!!
    }

    /**
     * Initializes the SDK with a default HTTP client. Call this before using any service.
     */
    fun init(attachApp: Application, keyPairs: AuthConfig) {
        // Passes no client, so a new client with 60-second timeouts is built.
        initWithClient(attachApp, keyPairs)
    }

    /**
     * Initializes the SDK. Call this before using any service.
     *
     * @param client an existing client to build on; its interceptors are replaced.
     */
    fun initWithClient(attachApp: Application, keyPairs: AuthConfig, client: OkHttpClient? = null) {

        // The interceptor reads AuthConfig.authKeyPairs on each request, so registering the keys
        // after this line still takes effect.
        customOkHttpClient = buildHttpClient(client, keyPairs)

        AppInitializer.init(attachApp)

        // debug flag follows the staging setting
        DebugLogger.setDebugEnabled(keyPairs.isStaging)

        // imei param: MD5 of the device token
        baseParams.addParam("imei", Md5Utils.md5(DeviceInfo.getDeviceToken(attachApp)))

        // register the auth keys for the signing interceptor
        AuthConfig.authKeyPairs = keyPairs.authKeyPairs

        // A service is created only when a key exists for its URL under the same staging flag.
        // Otherwise the field keeps its earlier value.
        keyPairs.authKeyPairs[ApiConfig.getUrl(keyPairs.isStaging)]?.run {
            primaryService = BasicServiceClient(keyPairs.isStaging, attachApp, customOkHttpClient)
        }

        keyPairs.authKeyPairs[ContentApi.getUrl(keyPairs.isStaging)]?.run {
            secondaryService = ContentRequestServiceImpl(
                keyPairs.isStaging, attachApp, customOkHttpClient
            )
        }
    }

    private fun buildHttpClient(client: OkHttpClient?, authConfig: AuthConfig): OkHttpClient {
        if(client != null) {
            // A supplied client keeps its own timeouts and other settings but loses all its
            // interceptors. The 60-second timeouts apply only to a new client.
            return client.newBuilder().apply {
                // drop the caller's interceptors
                networkInterceptors().clear()
                interceptors().clear()

                // Signing is added before logging, so the logger sees the signed request and body.
                addInterceptor(SigningInterceptor(baseParams))
                // add interceptor if is debugging
                if(authConfig.isStaging) {
                    val logging = HttpLoggingInterceptor { message ->
                        logHttp(message)
                    }
                    // BODY logs full headers and bodies, including sign and P-Access-Key. It is
                    // enabled only for staging.
                    logging.level = HttpLoggingInterceptor.Level.BODY
                    addInterceptor(logging)
                }
            }.build()
        }

        return OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(SigningInterceptor(baseParams)).apply {
                // add interceptor for debug
                if(authConfig.isStaging) {
                    val logging = HttpLoggingInterceptor { message ->
                        logHttpDebug(message)
                    }
                    logging.level = HttpLoggingInterceptor.Level.BODY
                    addInterceptor(logging)
                }
            }.build()
    }

    private fun logHttp(message: String) {
        DebugLogger.log(message)
    }

    private fun logHttpDebug(message: String) {
        DebugLogger.log(message)
    }
}
