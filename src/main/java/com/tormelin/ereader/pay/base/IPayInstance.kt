/*
 * Base of the payment providers, created through the router as IProvider instances. A subclass
 * only has to implement pay, because init and checkPayStatus default to doing nothing.
 */
package com.tormelin.ereader.pay.base

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.tormelin.ereader.pay.base.impl.PayCreateOrderResult
import com.tormelin.ereader.pay.base.model.PayRequestItem

/**
 * A payment provider, found by its router path ("/cd_pay_alipay/pay" …).
 */
abstract class IPayInstance : IProvider {

    /**
     * Called by the router when it creates the provider; empty here, so a provider needs no setup
     * unless it overrides this.
     */
    override fun init(context: Context) {
    }

    /**
     * Hands the server's order to the provider; the result comes back through [callback].
     */
    abstract fun pay(activity: Activity, item: PayRequestItem, result: PayCreateOrderResult, callback: IPayCallback?)

    /**
     * Replays purchases the provider has not finished; providers without such purchases do nothing.
     */
    open fun checkPayStatus() {
    }
}
