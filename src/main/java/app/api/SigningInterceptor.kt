package app.api

import android.text.TextUtils
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * Signs requests whose URL matches a registered access key, reading the
 * base params at request time.
 */
internal class SigningInterceptor(
    private val baseParamFactory: BaseParams
) : Interceptor {

    /** Adds the computed header values (sign / P-Access-Key / sysPara) to the
     *  headers carried on the original request. */
    private fun mergeHeaders(request: Request, signedHeaders: Map<String, String>): Headers {
        val original = request.headers
        if (signedHeaders.isEmpty()) return original
        val builder = original.newBuilder()
        // add, not set: an existing header with the same name stays alongside the new one.
        for ((k, v) in signedHeaders) builder.add(k, v)
        return builder.build()
    }

    /** Reads the request body as UTF-8 text; empty when there is no body. */
    private fun readBody(body: RequestBody?): String {
        if (body == null) return ""
        val buf = Buffer()
        body.writeTo(buf)
        return buf.readUtf8()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Requests accepted by isMultipartPost are signed over the base params
        // alone, which are also sent as the sysPara header.
        if (RequestSigner.isMultipartPost(request)) {
            val sysPara = baseParamFactory.toJson()
            // The last entry whose key is a substring of the URL wins. The map's iteration order
            // decides between overlapping keys.
            val key = AuthConfig.authKeyPairs.entries
                .lastOrNull { request.url.toString().contains(it.key) }
                ?.value
            if (key != null) {
                val (accessKey, accessSecret) = key
                // Here the signature covers only sysPara, and the body is sent unchanged.
                val sign = RequestSigner.sign(accessKey, accessSecret, sysPara)
                val headers = hashMapOf(
                    "sign" to sign,
                    "P-Access-Key" to accessKey,
                    "sysPara" to sysPara
                )
                val newRequest = request.newBuilder()
                    .headers(mergeHeaders(request, headers))
                    .build()
                return chain.proceed(newRequest)
            }
            // Without a matching key the request goes out unchanged, with no sysPara header.
            return chain.proceed(request)
        }

        // Any other request is signed only when it is a POST.
        if (!TextUtils.equals("POST", request.method)) {
            return chain.proceed(request)
        }

        // A missing or empty body is signed as "{}".
        val bodyJson = readBody(request.body).ifEmpty { "{}" }

        val params = baseParamFactory
        // toJson stamps the current time, so each request signs a fresh timestamp.
        val sysPara = params.toJson()
        val payload = RequestSigner.buildPayload(sysPara, bodyJson)

        val key = AuthConfig.authKeyPairs.entries
            .lastOrNull { request.url.toString().contains(it.key) }
            ?.value
        if (key == null) {
            // No key for this URL: proceed unsigned and unmodified.
            return chain.proceed(request)
        }

        val (accessKey, accessSecret) = key
        // The signature covers the whole payload: the base params together with the body.
        val sign = RequestSigner.sign(accessKey, accessSecret, payload)
        // The signed payload replaces the original body.
        val newBody = payload.toRequestBody("application/json".toMediaTypeOrNull())

        val headers = hashMapOf(
            "sign" to sign,
            "P-Access-Key" to accessKey
        )
        // post() replaces the body, so the content type becomes application/json whatever it was
        // before.
        val newRequest = request.newBuilder()
            .headers(mergeHeaders(request, headers))
            .post(newBody)
            .build()

        return chain.proceed(newRequest)
    }
}
