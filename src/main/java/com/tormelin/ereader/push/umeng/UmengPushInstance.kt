/*
 * Sets up Umeng push for the app. The constructor first initialises the ACCS channel with keys
 * from string resources, then configures the PushAgent, registers it and installs a message
 * handler. Device tokens reach PushManager under push type 1, both from the registration callback
 * and from any ID the agent already holds. Custom messages are tracked as clicks, and their
 * non-blank payload goes to PushManager.
 */
package com.tormelin.ereader.push.umeng

import android.content.Context

import com.tormelin.ereader.push.base.BasePushInstance
import com.tormelin.ereader.push.base.PushManager
import com.taobao.accs.ACCSClient
import com.taobao.accs.AccsClientConfig
import com.taobao.agoo.TaobaoRegister
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage

class UmengPushInstance(private var mContext: Context) : BasePushInstance() {
    private var mPushAgent: PushAgent? = null
    override val pushType: Int
        get() = 1

    init {
        // Failures here are only printed, so the agent setup below still runs even if ACCS init
        // throws.
        try {
            val umengAppKey = mContext.getString(R.string.umeng_app_key)
            val umengMessageSecret = mContext.getString(R.string.umeng_message_secret)

            // The ACCS app key is the Umeng key with "umeng:" in front, and the same "default" tag
            // is set on both the config and TaobaoRegister.
            val appKey = "umeng:$umengAppKey"
            val builder: AccsClientConfig.Builder = AccsClientConfig.Builder()
                .setAppKey(appKey)
                .setAppSecret(umengMessageSecret)
                .setTag("default")
            ACCSClient.init(mContext, builder.build())
            TaobaoRegister.setAccsConfigTag(mContext, "default")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //获取消息推送代理示例
        mPushAgent = PushAgent.getInstance(mContext)
        mPushAgent?.let { agent ->
            agent.setDisplayNotificationNumber(0)
            agent.setNoDisturbMode(0, 0, 0, 0)
            agent.register(object : IUmengRegisterCallback {
                override fun onSuccess(deviceToken: String) {
                    PushManager.registerToken(deviceToken, pushType)
                }

                // Registration failures are ignored, so no token is reported in that case.
                override fun onFailure(s: String?, s1: String?) {}
            })
            //消息自定义Handler类
            agent.messageHandler = object : UmengMessageHandler() {
                override fun dealWithCustomMessage(context: Context, uMessage: UMessage) {
                    try {
                        val track = UTrack.getInstance(context)
                        track.trackMsgClick(uMessage)
                        // The click is tracked before this check, so blank payloads still count as
                        // clicks.
                        if (uMessage.custom.isNullOrBlank()) return
                        PushManager.handleReceivedPushMessage(uMessage.custom)
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                    }
                }

                override fun handleMessage(context: Context, uMessage: UMessage) {
                    super.handleMessage(context, uMessage)
                }
            }
            //已有注册ID时直接上报
            val registrationId = agent.registrationId
            // A cached ID is reported at once, and onSuccess may report the same token again
            // later.
            if (!registrationId.isNullOrBlank()) {
                PushManager.registerToken(agent.registrationId, pushType)
            }
        }
    }

    override suspend fun getDeviceToken(): String {
        // Returns an empty string when the agent was never obtained.
        return mPushAgent?.registrationId ?: ""
    }

    override fun umengPushOnAppStart() {
        mPushAgent?.onAppStart()
    }
}
