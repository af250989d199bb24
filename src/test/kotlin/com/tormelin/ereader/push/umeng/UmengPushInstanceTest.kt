/*
 * Checks Umeng push after the application's own start. The registration token reaches the server
 * for the logged-in user. A delivered custom message becomes a notification whose tap opens
 * ReadBookActivity at the chapter named in its act. BackendServer listens on base_url's port, and
 * the waits use MeServerTest's waitUntil.
 */
package com.tormelin.ereader.push.umeng

import android.app.NotificationManager
import android.net.Uri
import com.tormelin.ereader.server.BackendServer
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.activity.MeServerTest.Companion.waitUntil
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Umeng push as the app's start sets it up (ReaderApplication, through the push base module's init route). */
@RunWith(RobolectricTestRunner::class)
class UmengPushInstanceTest {
    @Test
    fun afterTheStartTheTokenReachesTheServerAndAReadBookPushOpensTheReaderAtItsChapter() {
        val app = RuntimeEnvironment.getApplication()
        // The legacy token report goes to the base_url the settings name: the replacement listens there.
        BackendServer.start(Uri.parse(app.getString(R.string.base_url)).port).use { server ->
            runBlocking { UserRepository.getInstance().loginWithPassword("reader", "secret123") }
            val agent = PushAgent.getInstance(app)
            // The server must end up recording reader as the owner of this agent's registration
            // id, so that owner is waited for rather than checked once.
            waitUntil { server.pushTokenOwner(agent.registrationId) == "reader" }

            // The custom display type carries the JSON with msgid, title and act. msgid 7 becomes
            // notification id 7.
            agent.deliverMessage(UMessage("m1", UMessage.DISPLAY_TYPE_CUSTOM,
                """{"msgid":"7","title":"New chapter","act":"ndaction:readonline(bookid=1001&chapterindex=3)"}"""))
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            waitUntil { notifications.getNotification(7) != null }
            val tap = shadowOf(notifications.getNotification(7).contentIntent).savedIntent
            assertEquals(ReadBookActivity::class.java.name, tap.component?.className)
            // chapterindex=3 in the act must arrive as the int extra chapterIndex. The default of
            // -1 would show the extra is missing.
            assertEquals(3, tap.getIntExtra("chapterIndex", -1))
        }
    }
}
