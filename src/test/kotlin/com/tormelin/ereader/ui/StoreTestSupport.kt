package com.tormelin.ereader.ui

import android.app.Application
import android.os.Looper
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.server.BackendServer
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The backend replacement on loopback, and the app's http layer pointed at it, for the store tests. */
object StoreTestSupport {
    // One server for the run: the repositories keep the service they built on first use.
    val server: BackendServer by lazy { BackendServer.start(0) }

    fun connect() {
        val app = RuntimeEnvironment.getApplication() as Application
        CDApplication.CONTEXT = app
        CDConstants.init(app)
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setHttpBaseUrl(server.baseUrl()), false)
        CDHttpRequest.setBaseUrl(server.baseUrl())
    }

    /**
     * The class of a screen; the test is skipped while the screen is still out of the build
     * (compile-exclude.txt: the bookstore screens wait for BookDetailActivity and NdActionUtil).
     */
    fun screen(name: String): Class<*> {
        val cls = runCatching { Class.forName(name) }.getOrNull()
        assumeTrue("$name is not in the build yet", cls != null)
        return cls!!
    }

    /** Runs the main looper (frames included) until the condition holds, at most 10 s. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue(what, condition())
    }
}
