/*
 * Keeps one process-wide Listener in a singleton object; setListener replaces the stored instance,
 * and passing null clears it. Listener exposes read-only values such as a root directory, build
 * flags and device info.
 */
package app.billing.core

/**
 * 保存单个 [Listener] 实例的持有者。
 */
object ListenerHolder {

    private var listener: Listener? = null

    /** 设置监听器，覆盖之前保存的实例。 */
    fun setListener(newListener: Listener?) {
        listener = newListener
    }

    /** 监听器接口。 */
    interface Listener {
        val rootDir: String
        val isAppGallery: Boolean
        val isProduction: Boolean
        val deviceInfo: String
        val guestYs: String
        val guestMm: String
        val guestCys: String
        val guestCmm: String
        val guestAys: String
        val guestAmm: String
    }
}
