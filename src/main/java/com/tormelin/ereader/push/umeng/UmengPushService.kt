/*
 * Connects the Umeng push SDK as one push channel with id 1. Construction gets the agent, sets its
 * no-disturb window to 00:00–00:00 and registers the device. It passes each received token to
 * PushManager and installs a handler that passes custom payloads on. start() reports app start to
 * the agent, and fetchToken() returns the current registration id.
 */
package com.tormelin.ereader.push.umeng

import android.content.Context
import com.tormelin.ereader.push.base.PushChannel
import com.tormelin.ereader.push.base.PushManager
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage

class UmengPushService(private val appContext: Context) : PushChannel() {

    /**
     * Nullable, and every use goes through ?., so a missing agent turns the whole channel into a
     * no-op.
     */
    private val pushAgent: PushAgent?

    init {
        pushAgent = PushAgent.getInstance(appContext)
        pushAgent?.apply {
            setNoDisturbMode(0, 0, 0, 0)
            register(object : IUmengRegisterCallback {
                override fun onSuccess(deviceToken: String) {
                    PushManager.registerToken(deviceToken, getChannelId())
                }

                // Failures are ignored, so no token is reported and fetchToken() keeps returning
                // "".
                override fun onFailure(errorCode: String, errorDesc: String) {}
            })
            messageHandler = MessageHandler()

            // Report an already known registration id right away
            if (!registrationId.isNullOrBlank()) {
                // PushManager can receive the same token twice, once here and again from
                // onSuccess.
                PushManager.registerToken(registrationId, getChannelId())
            }
        }
    }

    override fun start() {
        pushAgent?.onAppStart()
    }

    override suspend fun fetchToken(): String {
        // Returns "" when there is no agent or no registration yet.
        return pushAgent?.registrationId ?: ""
    }

    override fun getChannelId(): Int {
        return 1
    }

    private class MessageHandler : UmengMessageHandler() {
        override fun handleMessage(context: Context, uMessage: UMessage) {
            super.handleMessage(context, uMessage)
        }

        override fun dealWithCustomMessage(context: Context, uMessage: UMessage) {
            try {
                // The click is tracked before the blank check, so empty payloads are counted too.
                // Errors from either call are only printed, so they never reach the SDK.
                UTrack.getInstance(context).trackMsgClick(uMessage)
                val custom = uMessage.custom
                if (!custom.isNullOrBlank()) {
                    PushManager.handlePushMessage(custom)
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
