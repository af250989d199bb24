/*
 * Helpers shared by the store screen tests. connect delegates to TestBackend. waitFor pumps the
 * main looper until a condition holds. texts, shown and tap find views by the text they display,
 * walking only visible views in child order.
 */
package com.tormelin.ereader.ui

import com.tormelin.ereader.TestBackend
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.ereader.server.BackendServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The backend replacement on loopback, and the app's http layer pointed at it, for the store tests. */
object StoreTestSupport {
    val server: BackendServer get() = TestBackend.server

    fun connect() {
        TestBackend.connect()
    }

    /** Runs the main looper (frames included) until the condition holds, at most 10 s. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Wall-clock deadline. Each round advances the looper clock 20 ms, running the tasks due
        // by then, and sleeps 10 ms so background work can post its results.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // Checked once more, so the failure message names what never happened.
        assertTrue(what, condition())
    }

    /** The shown text views under root with the id (any id when 0), in screen order. */
    fun texts(root: View, id: Int = 0): List<TextView> = when {
        // A view that is not shown prunes its whole subtree.
        !root.isShown -> emptyList()
        root is TextView && (id == 0 || root.id == id) -> listOf(root)
        // Depth-first in child index order, so the list follows the order of views.
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it), id) }
        else -> emptyList()
    }

    /** What the shown text views under root with the id show. */
    fun shown(root: View, id: Int = 0) = texts(root, id).map { it.text.toString() }

    /** Taps the text shown under root as a finger would: the view around it that takes the tap. */
    fun tap(root: View, text: String) {
        // first throws if no shown text matches. Climbing stops at the first ancestor with a click
        // listener; if none is found, the cast of the top parent fails.
        var v: View = texts(root).first { it.text.toString() == text }
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }
}
