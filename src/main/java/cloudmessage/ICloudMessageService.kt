package cloudmessage

/**
 * The push-messaging service registered under `/cloudmessage/core`.
 */
interface ICloudMessageService {
    /** Fetches the push token; [onFinish] gets it, or null on failure. */
    fun fetchToken(onFinish: (String?) -> Unit)
}
