/*
 * Drives the book comment screens under Robolectric against TestBackend, signed in as the "reader"
 * account. Each test either seeds data through CommentRepository or types into a screen and clicks
 * its button. It then pumps the main looper with waitFor until the screen's background request
 * lands. Results are checked twice: on screen through the RecyclerView adapter's data, and on the
 * backend through comments(). setUp must run before every test, because the repositories and
 * CDComponent need the backend connection and the session id the login leaves behind.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.model.ReplyComment
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader3.R
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommentScreensTest {
    companion object {
        /** Runs the main looper until done() holds (the screens' requests finish on other threads). */
        fun waitFor(done: () -> Boolean) {
            // Gives up silently after 200 rounds, about five seconds of 25 ms sleeps plus looper
            // work, so callers must assert the condition themselves afterwards.
            repeat(200) {
                // Callbacks that worker threads post to the main looper run only when the test
                // idles it, so nothing on screen changes without this call.
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                // The pause gives the request threads time to finish before the next idle.
                Thread.sleep(25)
            }
        }
    }

    @Before
    fun setUp() = runBlocking {
        TestBackend.connect()
        // The login must succeed before setSid, which takes CDId.userSession as the login leaves
        // it.
        assertTrue(UserRepository.getInstance().loginWithPassword("reader", "secret123") is RequestResult.Success)
        CDComponent.getInstance().setSid(CDId.userSession)
    }

    /**
     * Reads the first page of a book's comments straight from the backend, not from a screen; the
     * cast to Success makes a failed request end the test with a ClassCastException.
     */
    private fun comments(bookId: String) = runBlocking {
        (CommentRepository().getBookCommentList(bookId, 1) as RequestResult.Success).value.commentList.map { it.content }
    }

    /**
     * Opens the write screen for bookId, submits text and waits for it to finish, returning the
     * activity either way; callers check isFinishing to tell a refused submit from an accepted
     * one.
     */
    private fun writeComment(bookId: String, text: String): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WriteBookCommentActivity::class.java).putExtra("bookId", bookId)
        val activity = Robolectric.buildActivity(WriteBookCommentActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.commentInputView).setText(text)
        activity.findViewById<View>(R.id.submitBtn).performClick()
        // When the screen refuses the input it never finishes, so this waits out the full timeout
        // before returning.
        waitFor { activity.isFinishing }
        return activity
    }

    /**
     * Every pair becomes one string extra, and setup() takes the activity through create, start
     * and resume before it is returned.
     */
    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun rows(activity: Activity): RecyclerView = activity.findViewById(R.id.recyclerView)

    /**
     * Depending on the screen, the adapter's data holds Comment or ReplyComment items; any other
     * item type fails the cast.
     */
    private fun contents(activity: Activity): List<String> = (rows(activity).adapter as BaseQuickAdapter<*, *>).data.map {
        if (it is Comment) it.content else (it as ReplyComment).content
    }

    @Test
    fun writtenCommentIsListed() {
        val activity = writeComment("1002", "Lovely orchard story")
        assertTrue(activity.isFinishing)

        val list = open(CommentListActivity::class.java, "bookId" to "1002")
        waitFor { contents(list).isNotEmpty() }
        // A one-element list shows that the new comment is the only one listed for book 1002.
        assertEquals(listOf("Lovely orchard story"), contents(list))
    }

    @Test
    fun replyAppearsUnderItsComment() {
        // The parent comment is seeded through the repository, and its id is then read back from
        // the listing to open the reply screen.
        runBlocking { CommentRepository().commitBookComment("2001", "Who stopped the clocks?", 4f) }
        val commentId = runBlocking {
            (CommentRepository().getBookCommentList("2001", 1) as RequestResult.Success).value.commentList[0].commentId
        }

        val screen = open(CommentReplyListActivity::class.java, "bookId" to "2001", "commentId" to commentId)
        screen.findViewById<EditText>(R.id.replyInputView).setText("The apprentice did")
        screen.findViewById<View>(R.id.sendReplyBtn).performClick()
        // This screen's list holds only replies, so its first non-empty state should be the reply
        // just sent.
        waitFor { contents(screen).isNotEmpty() }

        assertEquals(listOf("The apprentice did"), contents(screen))
    }

    @Test
    fun deletedCommentIsGone() {
        runBlocking { CommentRepository().commitBookComment("1001", "Delete me", 3f) }
        val list = open(CommentListActivity::class.java, "bookId" to "1001")
        waitFor { contents(list).isNotEmpty() }

        // The row is located by the comment's index in the adapter data;
        // findViewHolderForAdapterPosition gives null for a row not laid out, which the !! turns
        // into a failure.
        val row = rows(list).findViewHolderForAdapterPosition(contents(list).indexOf("Delete me"))!!
        // Clicking dislikeView on this row removes the comment, as both the wait and the backend
        // check below require.
        row.itemView.findViewById<View>(R.id.dislikeView).performClick()
        waitFor { "Delete me" !in contents(list) }

        // Reading the backend shows the removal reached the server, not just the adapter.
        assertEquals(emptyList<String>(), comments("1001"))
    }

    @Test
    fun emptyCommentIsRefusedBeforeSending() {
        // Three spaces count as empty: whitespace-only text is refused the same way as no text.
        val activity = writeComment("2002", "   ")

        // The screen stays open, shows the empty-content toast and stores nothing for 2002, so the
        // refusal happens before any request.
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.comment_content_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), comments("2002"))
    }
}
