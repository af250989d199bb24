package com.tormelin.ereader.pay.base

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * A payment provider, looked up through the router by its path (AliPayInstance, WechatPayInstance).
 */
abstract class IPayInstance : IProvider {
    override fun init(context: Context) {
    }

    /** Re-checks purchases left unfinished; a provider without such a store has nothing to do. */
    open fun checkPayStatus() {
    }
}
