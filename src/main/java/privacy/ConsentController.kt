package privacy

import android.app.Activity
import android.content.Context

/**
 * Asks for and reports the user's data-use consent.
 */
interface ConsentController {
    /** Shows the consent form when [forceShow] or when it is required; [callback] gets the answer. */
    fun requestConsent(context: Activity, forceShow: Boolean, isRequired: Boolean, callback: ((Boolean) -> Unit)?)

    fun hasConsent(context: Context): Boolean

    fun requestConsentIfNeeded(context: Activity, forceShow: Boolean, callback: ((Boolean) -> Unit)?)
}
