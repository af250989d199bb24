/*
 * Registered under the push-base init route. Its init starts the channel module by navigating to
 * that module's own init route.
 */
package com.tormelin.ereader.push.base

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.tormelin.component.core.CDRouter
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.service.provider.IModuleService
import com.tormelin.ereader.service.provider.RouterConstants

/**
 * The push base module, started by ReaderServiceInitializer in the main process: it starts the
 * channel module through its init route, Umeng when not abroad.
 */
@Route(path = RouterConstants.MODULE_INIT_PUSH_BASE)
class PushBaseModuleService : IModuleService {
    override fun init(ctx: Context) {
        // IS_ABROAD is read at init time; when it is true, this starts no push channel module at
        // all.
        if (!CDConstants.IS_ABROAD) {
            CDRouter.navigation(RouterConstants.MODULE_INIT_PUSH_UMENG)
        }
    }
}
