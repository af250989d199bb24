/*
 * Registered under the pay-base init route so the module loader can find it by path. init is its
 * only entry point, and it calls PaySdkConfig directly with no thread switch of its own.
 */
package com.tormelin.ereader.pay.base

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.tormelin.ereader.service.provider.IModuleService
import com.tormelin.ereader.service.provider.RouterConstants

/**
 * The pay base module, started by ReaderServiceInitializer in the main process: it reads the pay
 * SDK's settings from resources; PayManager loads the pay config when a payment first needs it.
 */
@Route(path = RouterConstants.MODULE_INIT_PAY_BASE)
class PayBaseModuleService : IModuleService {
    override fun init(ctx: Context) {
        PaySdkConfig.initFromResources(ctx)
    }
}
