package com.tormelin.ereader.push.base

abstract class PushChannel {

    // 渠道标识
    abstract val channelId: Int

    // 启动渠道
    abstract fun start()

    /**
     * Suspends until the channel provides its push token.
     */
    abstract suspend fun fetchToken(): String

    companion object
}
