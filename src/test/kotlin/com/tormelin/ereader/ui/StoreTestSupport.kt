package com.tormelin.ereader.ui

import com.tormelin.ereader.TestBackend
import android.os.Looper
import com.tormelin.ereader.server.BackendServer
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The backend replacement on loopback, and the app's http layer pointed at it, for the store tests. */
object StoreTestSupport {
    val server: BackendServer get() = TestBackend.server

    fun connect() {
        TestBackend.connect()
    }

    /**
     * The class of a screen; the test is skipped while the screen is still out of the build
     * (compile-exclude.txt).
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
