/*
 * Drives the app from the launcher activity onward, one activity at a time. Each started intent's
 * target class is built with that intent, settled, printed, and given a click on manBtn if it has
 * one. The loop stops at the first screen that starts nothing. The server lives only inside use.
 */
package com.tormelin.ereader

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.server.BackendServer
import com.tormelin.ereader3.R
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (not a test; run only by name, see README): the backend replacement on the port that
 * base_url names, then the launcher activity and each screen it opens, printing the texts each
 * shows. A new user's gender choice is answered with the first button.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // use closes the server when the walk ends or throws, which frees the port for the next
        // run.
        BackendServer.start(Uri.parse(CDConstants.BASE_URL).port).use {
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val screen = Class.forName(intent.component!!.className) as Class<out Activity>
                // setup runs the activity through create, start and resume, so the screen's own
                // work begins here.
                val activity = Robolectric.buildActivity(screen, intent).setup().get()
                settle()
                println("== ${screen.simpleName}: ${texts(activity.window.decorView).joinToString(" | ")}")
                // Only screens that hold R.id.manBtn get a click. On other screens findViewById
                // gives null and nothing happens.
                activity.findViewById<View?>(R.id.manBtn)?.performClick()
                settle()
                // nextStartedActivity takes the queued intent. Null ends the loop, so a screen
                // that starts nothing is the last one printed.
                intent = shadowOf(activity).nextStartedActivity
            }
        }
    }

    /** About two seconds of the main looper, in real time: the server answers on other threads. */
    private fun settle() = repeat(40) {
        // idleFor advances the looper clock so delayed posts run, and sleep gives the server
        // threads real time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }

    /**
     * A view that is not shown drops its whole subtree, since isShown also checks its ancestors.
     * TextViews with blank text are left out.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
