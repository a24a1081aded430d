/*
 * Runs the User Messaging Platform consent flow: requestConsent builds request parameters,
 * refreshes consent information, and if a form is available, loadForm fetches it and showForm
 * displays it. The fetched form is held in loadedForm between loading and showing, and is cleared
 * once dismissed. After dismissal, the stored IABTCF preferences decide the result. That result
 * goes to the router's resource service and then to the caller's callback. Failures are only
 * logged, so on those paths the callback is not invoked.
 */
package consent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.provider.Settings
import com.SelneTix.tools.LocaleHelper
import com.SelneTix.tools.Logger
import com.SelneTix.tools.Md5Utils
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import privacy.ConsentController
import app.router.Router
import app.base.ResourceProvider

class ConsentHelper : ConsentController {

    private val tag = "consentTag"
    /**
     * Fetched on the first request and reused by later requests.
     */
    private var consentInfo: ConsentInformation? = null
    /**
     * Set by loadForm and cleared on dismissal; showForm does nothing while this is null.
     */
    private var loadedForm: ConsentForm? = null

    private fun loadForm(context: Activity, forceShow: Boolean, isRequired: Boolean, callback: ((Boolean) -> Unit)?) {
        UserMessagingPlatform.loadConsentForm(context, {
            // With status REQUIRED, the form is cached and shown only if isRequired or forceShow
            // is true; otherwise it is cached and shown only when forceShow is true. For example,
            // isRequired false and forceShow false with status REQUIRED caches the form without
            // showing it.
            if (UserMessagingPlatform.getConsentInformation(context).consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                loadedForm = it

                if (isRequired || forceShow) {
                    showForm(context, callback)
                }
            } else if (forceShow) {
                loadedForm = it

                showForm(context, callback)
            }
        }, { error: FormError ->
            Logger.logInfo(tag, "loadForm failed:" + error.errorCode + ", " + error.message)
        })
    }

    @SuppressLint("HardwareIds")
    override fun requestConsent(context: Activity, forceShow: Boolean, isRequired: Boolean, callback: ((Boolean) -> Unit)?) {
        var debugSettings: ConsentDebugSettings? = null

        // Debug geography and the test device are applied only in debug builds running in a
        // European region; otherwise debugSettings stays null.
        if (Logger.isDebugEnabled() && LocaleHelper.isEuropeanRegion()) {
            val androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val hashedId: String = Md5Utils.md5(androidId)
            debugSettings = ConsentDebugSettings.Builder(context)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(hashedId.uppercase())
                    .build()
        }

        val params = ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build()

        // Looks up consent information once, so repeated requests share the same instance.
        if (consentInfo == null) {
            consentInfo = UserMessagingPlatform.getConsentInformation(context)
        }

        consentInfo?.requestConsentInfoUpdate(context, params, {
            // When no form is available, nothing is loaded and the callback is not called.
            if (consentInfo?.isConsentFormAvailable == true) {
                loadForm(context, forceShow, isRequired, callback)
            }
        }, {
            Logger.logInfo(tag, "onConsentInfoUpdateFailure, " + it.errorCode + ", " + it.message)
        })
    }

    override fun hasConsent(context: Context): Boolean {
        // A missing key yields the default "0", which counts as no consent.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_VendorConsents", "0") != "0"
    }

    override fun requestConsentIfNeeded(context: Activity, forceShow: Boolean, callback: ((Boolean) -> Unit)?) {
        // Passing isRequired false means a REQUIRED form is displayed only when forceShow is true.
        requestConsent(context, forceShow, false, callback)
    }

    fun showForm(context: Activity, callback: ((Boolean) -> Unit)?) {
        loadedForm?.show(context) {
            // Cleared first so a later showForm call cannot redisplay the dismissed form.
            loadedForm = null
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val mConsentString = preferences.getString("IABTCF_TCString", null)
            val isConsented = preferences.getString("IABTCF_VendorConsents", "0") != "0"

            Logger.logInfo(tag, isConsented.toString() + ", " + mConsentString)

            // If the service lookup returns null, the provider is not notified, but the callback
            // still runs.
            Router.getInstance().getService("/base/resource")?.let {
                (it as ResourceProvider).onConsentChanged(isConsented, mConsentString)
            }

            callback?.invoke(isConsented)
        }
    }
}
