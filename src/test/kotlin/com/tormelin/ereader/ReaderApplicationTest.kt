/*
 * Follows a push message from the event bus to the activity its tap leads to. Robolectric creates
 * the ReaderApplication, whose start must already have set CDComponent's base URL. A PushMessage
 * posted under pushMessageReceived becomes a notification keyed by its msgId. That notification's
 * content intent, handed to MainActivity as splashIntentData, makes it start BookDetailActivity.
 */
package com.tormelin.ereader

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.push.base.PushMessage
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader3.R
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The application as the manifest names it: its start, and a push message from the bus to the screen its tap opens. */
@RunWith(RobolectricTestRunner::class)
class ReaderApplicationTest {
    @Test
    fun startSetsUpTheAppAndAPushTapOpensItsBook() {
        val app = RuntimeEnvironment.getApplication() as ReaderApplication
        // The base URL the start configured must equal the base_url string resource.
        assertEquals(app.getString(R.string.base_url), CDComponent.getInstance().httpBaseUrl)

        LiveEventBus.get("pushMessageReceived", PushMessage::class.java)
            .post(PushMessage(msgId = "7", title = "A new book", act = "ndaction:tobookdetail(bookid=1001)"))
        // Idling runs the work that the post queued on the main looper, so the notification exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // Id 7 matches msgId "7". Any other id makes getNotification give null, and the next line
        // fails.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7)
        assertEquals("A new book", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // The tap opens the splash with the message, which hands it to the main screen, which runs its action.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component?.className)
        // Points the HTTP client at the shared test server, so requests MainActivity sends during
        // setup reach it.
        TestBackend.connect()
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("splashIntentData", tap)).setup().get()
        assertEquals(BookDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
