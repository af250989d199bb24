package com.tormelin.ereader

import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.server.BackendServer
import org.robolectric.RuntimeEnvironment

/**
 * One backend replacement for every test class of a run: the repositories are singletons that keep
 * the service they built on first use, bound to the first address they were given. Tests therefore
 * share its state (each test that needs a clean shelf signs in a new visitor).
 */
object TestBackend {
    val server: BackendServer by lazy { BackendServer.start(0) }

    /** Applies the app's settings and points its HTTP client at [to], as the start does with base_url. */
    fun connect(to: BackendServer = server) {
        val app = RuntimeEnvironment.getApplication()
        CDApplication.CONTEXT = app
        CDConstants.init(app)
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setHttpBaseUrl(to.baseUrl()), false)
        CDHttpRequest.setBaseUrl(to.baseUrl())
    }
}
