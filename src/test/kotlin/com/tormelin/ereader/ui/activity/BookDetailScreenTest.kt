/*
 * One scenario on the book detail screen, run in a fixed order. It clears the session and user,
 * logs in automatically as a new visitor, starts the detail for book 1002 from a host activity,
 * and waits for the server's data. It then checks, in turn, the comment prompt, the reader intent,
 * the shelf add confirmed by a fresh shelf fetch, and the chapter list, whose row tap starts a
 * screen with that chapter's index. Each step reads the next intent its tap recorded, so the steps
 * depend on their order.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.StoreTestSupport.waitFor
import com.tormelin.ereader3.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookDetailScreenTest {
    /**
     * Reading an intent removes it, so the elvis keeps the first one found across polls until the
     * wait ends.
     */
    private fun started(from: Activity): Intent {
        var next: Intent? = null
        waitFor("a screen started") { next = next ?: shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun detailShowsTheServersBookReadsAddsToShelfAndOpensAChapterAndAVisitorIsAskedToBindAPhoneToComment() {
        TestBackend.connect()
        // A new visitor: the seeded shelf, without Moonlit Orchard.
        CDId.userSession = ""
        UserManager.user = null
        runBlocking { UserRepository.getInstance().autoLogin() }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BookDetailActivity.startWithBook(host, "1002")
        // The detail is built from the intent that startWithBook recorded, so it gets the book id.
        val detail = Robolectric.buildActivity(BookDetailActivity::class.java, started(host)).setup().get()
        waitFor("detail shown") { detail.findViewById<TextView>(R.id.bookNameView).text.toString() == "Moonlit Orchard" }
        assertTrue(detail.findViewById<TextView>(R.id.bookAuthorView).text.contains("Tobin Reeve"))
        assertEquals("8300 readers", detail.findViewById<TextView>(R.id.bookReadingCountView).text.toString())
        // A visitor has no bound phone: writing a comment asks for one first.
        detail.findViewById<View>(R.id.writeBookCommentView).performClick()
        assertEquals(BindPhoneActivity::class.java.name, started(detail).component?.className)

        detail.findViewById<View>(R.id.startReadBtn).performClick()
        val reader = started(detail)
        assertEquals(ReadBookActivity::class.java.name, reader.component?.className)
        assertEquals("1002", reader.getStringExtra("bookId"))

        val add = detail.findViewById<View>(R.id.addToBookshelfBtn)
        add.performClick()
        // The button hides once the add has succeeded.
        waitFor("added") { add.visibility == View.GONE }
        val shelf = runBlocking { (BookshelfRepository.getInstance().fetchBookshelfPageFromNetwork() as RequestResult.Success).value }
        assertTrue(shelf.shelfBookList.any { it.bookId == "1002" })

        detail.findViewById<View>(R.id.bookLatestChapterContainer).performClick()
        val chapters = Robolectric.buildActivity(ChapterListActivity::class.java, started(detail)).setup().get()
        val rows = chapters.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads the chapter name shown in the i-th laid-out row.
        val name = { i: Int -> rows.getChildAt(i).findViewById<TextView>(R.id.chapterNameView).text.toString() }
        waitFor("chapters listed") { rows.childCount == 4 }
        // Finds the row by its name, so the test does not depend on list order.
        rows.getChildAt((0 until 4).first { name(it) == "Chapter 2 The Walk" }).performClick()
        // "Chapter 2" is index 1. A missing extra gives -1 and fails the check.
        assertEquals(1, started(chapters).getIntExtra("chapterIndex", -1))
    }
}
