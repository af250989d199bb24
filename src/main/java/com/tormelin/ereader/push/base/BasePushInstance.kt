/*
 * Base of a push channel: its type number, a start hook and a suspending token lookup.
 */
package com.tormelin.ereader.push.base

abstract class BasePushInstance {

    // 渠道标识
    abstract val pushType: Int

    // 启动渠道
    abstract fun umengPushOnAppStart()

    /**
     * Suspends until the channel provides its push token.
     */
    abstract suspend fun getDeviceToken(): String

    companion object
}
