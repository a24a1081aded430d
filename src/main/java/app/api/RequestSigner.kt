package app.api

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import okhttp3.Request
import okio.ByteString.Companion.toByteString

object RequestSigner {

    fun buildPayload(baseParamJson: String, bizParamJson: String): String {
        // Both arguments are spliced in verbatim, so each must already be valid JSON text.
        return String.format(
            """{"sysPara":%1s,"bizPara":%2s}""",
            baseParamJson,
            bizParamJson
        )
    }

    // Base64 of the MD5 hex digest of accessKey + appSecret + requestJson
    fun sign(accessKey: String, appSecret: String, requestJson: String): String {
        val raw = accessKey + appSecret + requestJson
        // Encodes the 32-char hex text, not the 16 raw digest bytes.
        return raw.toByteArray().toByteString().md5().hex()
            .toByteArray().toByteString().base64()
    }

    /** The device's ANDROID_ID, or an empty string when the system has none. */
    fun deviceInfo(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun isMultipartPost(request: Request): Boolean {
        return TextUtils.equals("POST", request.method) &&
                TextUtils.equals("multipart", request.body?.contentType()?.type)
    }
}
