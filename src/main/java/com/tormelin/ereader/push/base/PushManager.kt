/*
 * Keeps one registered push instance, a cached token and an optional listener, and reports device
 * push tokens to the server. Incoming push JSON is parsed with Gson, then handed to the listener
 * or posted on the event bus; parse errors are printed and dropped. A token given to registerToken
 * is cached, so later tryRegisterToken calls reuse it instead of asking the instance.
 */
package com.tormelin.ereader.push.base

import com.tormelin.ereader.core.business.http.CDHttpRequest
import com.tormelin.ereader.core.kt.coroutine.AppCoroutineScopes
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.service.provider.LiveEventBusConstants
import kotlinx.coroutines.launch

object PushManager {

    /**
     * Stays empty until registerToken runs; while empty, tryRegisterToken asks the instance for a
     * token.
     */
    private var token: String = ""

    private var instance: BasePushInstance? = null

    private var listener: TokenListener? = null

    fun registerPushInstance(instance: BasePushInstance) {
        this.instance = instance
    }

    fun setTokenListener(listener: TokenListener) {
        this.listener = listener
    }

    /**
     * The parsed message reaches only the listener; with no listener set it is dropped.
     */
    fun handlePushMessage(pushMessageJsonStr: String) {
        try {
            val message = Gson().fromJson<PushMessage>(
                pushMessageJsonStr,
                PushMessage::class.java
            )
            message?.let {
                listener?.onReceive(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A message the push SDK received goes to the app over the pushMessageReceived bus.
     */
    fun handleReceivedPushMessage(pushMessageJsonStr: String) {
        try {
            val message = Gson().fromJson<PushMessage>(
                pushMessageJsonStr,
                PushMessage::class.java
            )
            message?.let {
                LiveEventBus.get(LiveEventBusConstants.PUSH_MESSAGE_RECEIVED, PushMessage::class.java).post(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun tryRegisterToken() {
        // Returns before launching anything when no push instance is registered.
        instance ?: return

        AppCoroutineScopes.ioScope.launch {
            try {
                if (instance != null && token.isNotEmpty()) {
                    realReportToken(token, instance!!.pushType)
                } else {
                    // Reached only when no token is cached; a null or empty result sends nothing.
                    val tmpToken = instance!!.getDeviceToken()
                    //如果没有获取到token，不能进行上报处理
                    if (tmpToken != null && tmpToken.isNotEmpty()) {
                        realReportToken(tmpToken, instance!!.pushType)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun registerToken(token: String, pushType: Int) {
        PushManager.token = token
        AppCoroutineScopes.ioScope.launch {
            realReportToken(token, pushType)
        }
    }

    suspend fun realReportToken(
        token: String?,
        type: Int
    ) {
        //Push Token不能为空
        if (token.isNullOrBlank()) {
            return
        }
        // Push type 2 gives token type 1; any other type, such as 0 or 3, gives 0.
        val tokentype =
            if (type == 2) 1 else 0
        val map = HashMap<String, String>()
        // The same token fills both ClientId and MacToken.
        map["ClientId"] = token
        map["MacToken"] = token
        map["tokentype"] = "$tokentype"
        try {
            val service = CDHttpRequest.apiService
            // The map is wrapped as a request for API code 41003, then sent; failures are only
            // printed.
            val data = CDHttpRequest.requestApi(41003, map)
            service.reportToken(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun umengPushOnAppStart() {
        try {
            instance?.umengPushOnAppStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface TokenListener {
        fun onReceive(message: PushMessage)
    }
}
