/*
 * Router-registered messaging provider that asks Firebase Messaging for the current token and
 * passes it to a callback once the task completes.
 */
package com.melmemex.cloudmessage.fcm

import android.content.Context
import cloudmessage.ICloudMessageService
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

@Route(path = "/cloudmessage/core")
class CloudMessageServiceImpl : ICloudMessageService, IProvider {
    override fun init(context: Context?) {
    }

    override fun fetchToken(onFinish: (String?) -> Unit) {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener {
                handleResult(onFinish, it)
            }
    }

    private fun handleResult(onFinish: (String?) -> Unit, task: Task<String>) {
        // A failed or cancelled task reports null rather than throwing.
        if (task.isSuccessful) {
            onFinish.invoke(task.result)
        } else {
            onFinish.invoke(null)
        }
    }
}
