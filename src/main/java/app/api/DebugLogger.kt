package app.api

/**
 * Debug flag, set from the staging setting, and logging hook.
 */
object DebugLogger {
    /**
     * Off until SdkInitializer sets it from the staging setting.
     */
    private var debugEnabled: Boolean = false

    fun log(msg: String) {
        // Messages are currently discarded.
    }

    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }
}
