/*
 * Supplies app-wide paths, device values and environment values to ListenerHolder by implementing
 * its Listener. Every value is computed once, in declaration order, when the object is first
 * touched. The init block runs after that, so the listener is only registered once all properties
 * hold their values, and getThumbnailDir builds on rootDir.
 */
package app.config

import android.text.TextUtils
import app.billing.core.ListenerHolder
import com.SelneTix.tools.Md5Utils
import app.api.RequestSigner
import com.jalsario.video.app.Flawless
import com.jalsario.video.app.VideoApplication
import java.io.File

/**
 * Holds the paths and settings used in the application.
 */
object AppPaths:ListenerHolder.Listener {

    /** The object itself, for callers that reach it as `AppPaths.instance`. */
    @JvmField val instance: AppPaths = this

    /**
     * Falls back to the internal filesDir when getExternalFilesDir returns null, for example when
     * shared storage is not available.
     */
    override val rootDir: String = (VideoApplication.getInstance().getExternalFilesDir(null)
        ?: VideoApplication.getInstance().filesDir).absolutePath

    override val isAppGallery: Boolean = TextUtils.equals("googlePlay", "appGallery")
    override val isProduction: Boolean = !TextUtils.equals("product", "stg")
    override val deviceInfo: String = Md5Utils.md5(RequestSigner.deviceInfo(VideoApplication.getInstance()))

    /**
     * Each guest value except guestMe is picked by isProduction, so these lines must stay declared
     * after isProduction.
     */
    override val guestYs: String = Flawless.guestYS(isProduction)
    override val guestMm: String = Flawless.guestMM(isProduction)
    private val guestMe: String = Flawless.guestME()
    override val guestCys: String = Flawless.guestCYS(isProduction)
    override val guestCmm: String = Flawless.guestCMM(isProduction)
    override val guestAys: String = Flawless.guestAYS(isProduction)
    override val guestAmm: String = Flawless.guestAMM(isProduction)

    /**
     * Save dir to store thumbnails
     */
    fun getThumbnailDir(): String {
        val picturesParent = "$rootDir/thumbnail/"
        val picturesParentDir = File(picturesParent)
        if (!picturesParentDir.exists()) picturesParentDir.mkdirs()
        return picturesParent
    }

    init { ListenerHolder.setListener(this) }
}
