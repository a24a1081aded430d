/*
 * Messaging service that forwards new tokens to CloudMessageManager for saving and sends each
 * incoming message's sender and data map to it.
 */
package com.melmemex.cloudmessage.fcm

import app.cloudmessage.CloudMessageManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseCloudMessageService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        CloudMessageManager.saveToken(token)
    }

    override fun onMessageReceived(remoteMsg: RemoteMessage) {
        val data = remoteMsg.getData()
        val from = remoteMsg.getFrom()
        CloudMessageManager.handleMessage(from, data)
    }

}
