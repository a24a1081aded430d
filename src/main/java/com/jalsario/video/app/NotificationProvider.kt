/*
 * Registers the app's two notification channels and posts push notifications to them. On Android
 * versions with channels, createNotificationChannels has to run before posting so the channel ids
 * exist. showNotification accepts only those two ids and loads an optional image with Glide on an
 * IO dispatcher. It then picks a big-picture or big-text layout and posts with an id hashed from
 * the content. One shared instance, bound to the first Application given, is handed out by
 * getInstance.
 */
package com.jalsario.video.app

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.arcsoft.perfect365.common.AppCoroutineScope
import com.bumptech.glide.Glide
import com.jalsario.video.R
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationProvider(val application: Application) {

    /**
     * The channelIds of this field and reminderChannel are the only values showNotification
     * accepts as its channel argument.
     */
    private val defaultChannel = ChannelInfo(
            "default_channel",
            "News and updates",
            "Get News and updates message on your preferences"
    )
    private val reminderChannel = ChannelInfo(
            "reminder_channel",
            "Daily Reminder",
            null
    )

    companion object {
        @Volatile
        private var instance: NotificationProvider? = null

        fun getInstance(application: Application): NotificationProvider {
            return instance ?: synchronized(this) {
                instance ?: NotificationProvider(application).also { instance = it }
            }
        }
    }

    /**
     * Builds both channel objects and registers them together in a single
     * createNotificationChannels call at the end.
     */
    fun createNotificationChannels() {
        // create android channel
        val androidChannel = NotificationChannel(
                defaultChannel.channelId, defaultChannel.channelName,
                NotificationManager.IMPORTANCE_DEFAULT
        )

        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(false)
        // Sets whether notifications posted to this channel appear on the lockscreen or not
        androidChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
        // Sets the notification light color for notifications posted to this channel
        androidChannel.lightColor = Color.GREEN
        androidChannel.setShowBadge(true)
        androidChannel.description = defaultChannel.channelDesc

        // create reminder channel
        val remindChannel = NotificationChannel(
                reminderChannel.channelId, reminderChannel.channelName,
                NotificationManager.IMPORTANCE_HIGH
        )

        // Sets whether notifications posted to this channel should display notification lights
        remindChannel.enableLights(true)
        // Sets whether notifications posted to this channel appear on the lockscreen or not
        remindChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
        // Sets the notification light color for notifications posted to this channel
        remindChannel.lightColor = Color.GREEN
        remindChannel.setShowBadge(true)
        // The reminder channel's description is null, so it is set without any descriptive text.
        remindChannel.description = reminderChannel.channelDesc

        // A null system service skips registration without raising an error.
        val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.createNotificationChannels(listOf(androidChannel, remindChannel))
    }


    fun showNotification(
            channel: String, subject: String?,
            message: String?, imageUrl: String?,
            intent: PendingIntent?
    ) {
        // Any other channel id makes the call do nothing, so no coroutine or image load starts.
        if (defaultChannel.channelId == channel || reminderChannel.channelId == channel) {
            AppCoroutineScope.launch {
                // Glide's get() blocks until the bitmap is decoded, so it stays on IO; any
                // exception, or a null imageUrl, yields null and the text layout rather than
                // aborting the notification.
                val bitmap = withContext(Dispatchers.IO) {
                    try {
                        if (imageUrl != null) {
                            Glide.with(application)
                                .asBitmap()
                                .load(imageUrl)
                                .submit()
                                .get()
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        null
                    }
                }

                // With a picture, the expanded view shows only the image, while the collapsed
                // title and text still come from setContentTitle and setContentText.
                val style = if (bitmap == null) {
                    NotificationCompat.BigTextStyle()
                        .bigText(message)
                        .setBigContentTitle(subject)
                } else {
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                }

                // setLargeIcon reuses the same bitmap as the thumbnail, or leaves none when the
                // load produced null.
                val notificationBuilder = NotificationCompat.Builder(application, channel)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(subject)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setStyle(style)
                    .setLargeIcon(bitmap)
                    .setContentIntent(intent)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setColor(-6978565)

                // Only between 8:00 and 19:59
                val calendar = Calendar.getInstance()
                // Uses the device's local time zone; for example 19:59 still gets the defaults
                // while 20:00 and 7:59 do not.
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                if (hour in 8..19) {
                    notificationBuilder.setDefaults(3)
                }

                val notificationManager = NotificationManagerCompat.from(application)
                // Identical channel, subject, message and imageUrl produce the same id, so a
                // repeated push replaces the earlier notification instead of stacking a new one.
                notificationManager.notify(
                    hashOf(
                        channel, subject, message, imageUrl
                    ), notificationBuilder.build()
                )
            }
        }
    }

    /**
     * Folds each value as hash*13 plus its hashCode, with null counting as 0; for example ("a",
     * null) gives 1*13+97 = 110, then 110*13+0 = 1430. Int arithmetic wraps silently on overflow,
     * and the result is still used as the id.
     */
    private fun hashOf(vararg values: String?): Int {
        var hash = 1
        for (x in values) {
            hash = hash * 13 + (x?.hashCode() ?: 0)
        }
        return hash
    }

    /**
     * channelDesc may be null, as it is for the reminder channel.
     */
    data class ChannelInfo(val channelId: String, val channelName: String, val channelDesc: String?)
}
