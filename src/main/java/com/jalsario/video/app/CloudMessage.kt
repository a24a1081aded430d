/*
 * Keeps the device's push token in sync with the video server and turns incoming push payloads
 * into system notifications. register installs the instance as the CloudMessageManager listener.
 * New tokens arrive through onNewToken or an explicit fetchPushToken, and either path uploads the
 * token with the advertising id on an IO coroutine. The token is stored in preferences only after
 * the server answers resCode 0, so a failed upload is tried again the next time a differing token
 * shows up. Messages from GCM_SENDERID, outside the Google Play channel and with notification
 * permission granted, are mapped to a PendingIntent and handed to NotificationProvider.
 */
package com.jalsario.video.app

import android.app.Application
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Intent
import app.billing.core.PageState
import app.cloudmessage.CloudMessageListener
import app.cloudmessage.CloudMessageManager
import app.config.ChannelConfig
import app.core.ActivityTracker
import app.feature.UiHelper
import app.router.Router
import app.server.VideoServerApi
import cloudmessage.ICloudMessageService
import services.ServiceHelper
import com.SelneTix.tools.Logger
import com.SelneTix.tools.PreferenceHelper
import com.arcsoft.perfect365.common.AppCoroutineScope
import com.arcsoft.perfect365.common.JsonCallback
import com.arcsoft.perfect365.common.beans.CommonResult
import com.jalsario.video.feature.home.visual.HomeActivity
import com.jalsario.video.feature.route.UrlRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Instances come only from getInstance, so every caller shares one listener bound to the first
 * Application passed in.
 */
class CloudMessage private constructor(private val application: Application) : CloudMessageListener {

    fun register() {
        CloudMessageManager.setListener(this)
    }

    /**
     * Returns null until an upload has succeeded, so the first non-null token always counts as
     * different and gets synced.
     */
    private fun getSavedToken(): String? {
        return PreferenceHelper.getString(application, "config_device", "message_token", null)
    }

    private fun saveToken(token: String) {
        PreferenceHelper.putString(application, "config_device", "message_token", token)
    }

    override fun onNewToken(token: String?) {
        Logger.logError(TAG, "onNewToken: token = $token")
        // A null token is ignored, and the upload is skipped when the token equals the stored one,
        // which is written only after a successful sync.
        if (token != getSavedToken() && token != null) {
            syncTokenToServer(token)
        }
    }

    override fun onMessageReceived(sender: String?, map: Map<String, String>?) {
        Logger.logError(TAG, "onMessageReceived: sender = $sender")

        // The message is dropped without a notification when the build is on the Google Play
        // channel, when the sender differs, or when notification permission is missing.
        if (!ChannelConfig.isGooglePlayChannel() && sender == GCM_SENDERID) {
            val application = this.application

            if (UiHelper.hasNotificationPermission(application)) {
                showNotification(map)
            }
        }
    }

    fun fetchPushToken() {
        Logger.logError(TAG, "onRetrievePushToken: start")

        // The service is looked up by route path; if the router returns nothing, no fetch happens
        // and the callback never runs.
        val retriever = Router.getInstance().getService("/cloudmessage/core") as ICloudMessageService?
        retriever?.fetchToken { token ->
            Logger.logError(TAG, "onRetrievePushToken: token = $token")
            val savedToken = getSavedToken()
            // Null and empty tokens are skipped here, as is one matching the stored value.
            if (token != null && token.isNotEmpty() && token != savedToken) {
                syncTokenToServer(token)
            }
        }
    }

    private fun syncTokenToServer(token: String) {
        // Runs on Dispatchers.IO, so the advertising id lookup and the upload start off the
        // calling thread.
        AppCoroutineScope.launch(Dispatchers.IO) {
            val application = this@CloudMessage.application
            val serviceHelper = Router.getInstance().getService("/servicehelper/core") as ServiceHelper?
            val adid = serviceHelper?.getAdvertisingId(application)

            Logger.logError(TAG, "onAdid: adid = $adid")
            VideoServerApi.uploadPushToken(token, adid, object : JsonCallback<CommonResult>() {
                override fun onSuccess(result: CommonResult?) {
                    Logger.logError(TAG, "reportResult: code = " + result?.resCode)
                    // Only resCode 0 persists the token; any other code or a null result keeps the
                    // old value, so the same token is uploaded again on the next onNewToken or
                    // fetchPushToken.
                    if (result != null && result.resCode == 0) {
                        saveToken(token)
                    }
                }
            })
        }
    }

    private fun showNotification(map: Map<String, String>?) {
        var intent: Intent? = null
        // The payload's link and eventName keys drive navigation; a null map or missing link
        // leaves both values null.
        val router = UrlRouter(map?.get("link"), null)
        val eventName = map?.get("eventName")

        // A deep-link intent is built only when the router accepts the link params; otherwise
        // intent stays null and HomeActivity is used below.
        if (router.applyParams()) {
            intent = router.request.toIntent(VideoApplication.getInstance())
        }

        var pendingIntent: PendingIntent? = null
        if (intent != null) {
            addFromWhereExtra(intent)
            addNotificationExtras(intent, eventName)
            // The request code is always 0 with FLAG_UPDATE_CURRENT, so a later notification whose
            // intent matches an earlier one by Intent.filterEquals replaces that PendingIntent's
            // extras rather than getting its own.
            pendingIntent = PendingIntent.getActivity(
                application, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        if (pendingIntent == null) {
            val activityTracker = ActivityTracker.getInstance()
            // With other activities alive open home in a new task, otherwise build a back stack for it
            if (activityTracker.hasActivityOtherThan(HomeActivity::class.java.name)) {
                val backIntent: Intent = Intent(application, HomeActivity::class.java)
                    .apply {
                        addFromWhereExtra(this)
                        addNotificationExtras(this, eventName)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                pendingIntent = PendingIntent.getActivity(
                    application,
                    0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                val backIntent: Intent = Intent(application, HomeActivity::class.java)
                    .apply {
                        addFromWhereExtra(this)
                        addNotificationExtras(this, eventName)
                    }
                // addNextIntentWithParentStack puts HomeActivity's declared parents ahead of it,
                // so back navigation has a stack when no other app activity is alive.
                val builder = TaskStackBuilder.create(application)
                builder.addNextIntentWithParentStack(backIntent)
                pendingIntent =
                    builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        }

        // Nothing is posted without a messageChannel key, and the PendingIntent built above is
        // then discarded.
        if (map != null) {
            map["messageChannel"]
                ?.let {
                    NotificationProvider.getInstance(application)
                        .showNotification(
                            it,
                            map["subject"],
                            map["alert"],
                            map["urlImageString"],
                            pendingIntent
                        )
                }
        }
    }

    /**
     * Add a flag to differentiate push notifications.
     */
    private fun addFromWhereExtra(intent: Intent) {
        intent.putExtra("from_where", PageState.NOTIFICATION)
    }

    /**
     * A null intent gets nothing; source is always set on a non-null intent, while eventName is
     * added only when non-empty.
     */
    private fun addNotificationExtras(intent: Intent?, eventName: String?) {
        if(intent != null) {
            intent.putExtra("source", "notification")
        }

        if(!eventName.isNullOrEmpty() && intent != null) {
            intent.putExtra("eventName", eventName)
        }
    }

    companion object {
        private const val TAG: String = "CloudMessage"
        private const val GCM_SENDERID: String = "YOUR_GCM_SENDER_ID"

        @Volatile
        private var instance: CloudMessage? = null

        fun getInstance(application: Application): CloudMessage {
            return instance ?: synchronized(this) {
                instance ?: CloudMessage(application).also { instance = it }
            }
        }
    }
}
