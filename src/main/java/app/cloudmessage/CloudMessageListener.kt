package app.cloudmessage

/**
 * Receives push tokens and push messages handed on by [CloudMessageManager].
 */
interface CloudMessageListener {
    fun onNewToken(token: String?)

    fun onMessageReceived(sender: String?, map: Map<String, String>?)
}
