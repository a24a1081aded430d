package app.cloudmessage

/**
 * Hands push tokens and messages from the messaging service on to the one registered listener.
 */
object CloudMessageManager {

    @Volatile
    private var listener: CloudMessageListener? = null

    @JvmStatic
    fun setListener(listener: CloudMessageListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun saveToken(token: String?) {
        listener?.onNewToken(token)
    }

    @JvmStatic
    fun handleMessage(sender: String?, data: Map<String, String>?) {
        listener?.onMessageReceived(sender, data)
    }
}
