/*
 * Fires the pay module's init route and then the push module's through the router; calling it
 * again navigates both routes again.
 */
package com.tormelin.ereader.util

import com.tormelin.component.core.CDRouter
import com.tormelin.ereader.service.provider.RouterConstants

/**
 * Starts the base pay and push modules through their router init routes; a module left out of the
 * build has no route, and its init is skipped.
 */
object ReaderServiceInitializer {
    fun initializeServices() {
        CDRouter.navigation(RouterConstants.MODULE_INIT_PAY_BASE)
        CDRouter.navigation(RouterConstants.MODULE_INIT_PUSH_BASE)
    }
}
