package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.server.BackendServer
import com.tormelin.ereader3.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// ReaderApplication is not in the build yet (compile-exclude.txt).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentScreensTest {
    companion object {
        private val server = BackendServer.start(0)

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()

        /** Runs the main looper until done() holds (the screens' requests finish on other threads). */
        fun waitFor(done: () -> Boolean) {
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(25)
            }
        }
    }

    @Before
    fun setUp() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        CDApplication.CONTEXT = app
        CDConstants.init(app)
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setHttpBaseUrl(server.baseUrl()), false)
        CDHttpRequest.setBaseUrl(server.baseUrl())
        assertTrue(UserRepository.getInstance().loginWithPassword("reader", "secret123") is RequestResult.Success)
        CDComponent.getInstance().setSid(CDId.userSession)
    }

    private fun comments(bookId: String) = runBlocking {
        (CommentRepository().getBookCommentList(bookId, 1) as RequestResult.Success).value.commentList.map { it.content }
    }

    private fun writeComment(bookId: String, text: String): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WriteBookCommentActivity::class.java).putExtra("bookId", bookId)
        val activity = Robolectric.buildActivity(WriteBookCommentActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.commentInputView).setText(text)
        activity.findViewById<android.view.View>(R.id.submitBtn).performClick()
        waitFor { activity.isFinishing }
        return activity
    }

    @Test
    fun writtenCommentIsStoredForTheBook() {
        val activity = writeComment("1002", "Lovely orchard story")

        assertTrue(activity.isFinishing)
        assertEquals(listOf("Lovely orchard story"), comments("1002"))
    }

    @Test
    fun emptyCommentIsRefusedBeforeSending() {
        val activity = writeComment("2002", "   ")

        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.comment_content_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), comments("2002"))
    }
}
