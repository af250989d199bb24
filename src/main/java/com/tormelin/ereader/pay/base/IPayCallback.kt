/*
 * The outcomes a provider's pay reports back; failed carries a code and message.
 */
package com.tormelin.ereader.pay.base

/**
 * How one payment attempt ended; a provider reports exactly one of these.
 */
interface IPayCallback {
    fun success()

    fun cancel()

    fun failed(code: Int, msg: String)
}
