/*
 * Checks throttleClick. Two taps in a row run the handler only once. After the main looper is
 * advanced 1000 ms, a third tap runs it again, so the interval lasts at most one second.
 */
package com.tormelin.ereader.core.widget

import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThrottleClickTest {
    @Test
    fun aSecondTapInsideTheIntervalIsIgnored() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.throttleClick { clicks++ }

        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        view.performClick()
        assertEquals(2, clicks)
    }
}
