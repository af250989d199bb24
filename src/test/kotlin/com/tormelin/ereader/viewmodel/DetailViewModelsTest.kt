/*
 * Runs BookDetailViewModel and ChapterViewModel against the test backend as a logged-in user and
 * reads each result from the LiveData they publish. setUp connects TestBackend, logs in with a
 * password and hands the new session id to CDComponent, so the view models' requests go out under
 * that session. The next helper turns each asynchronous request into a value the test can assert
 * on.
 */
package com.tormelin.ereader.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The detail and chapter-list jobs through the view models those screens drive.
@RunWith(RobolectricTestRunner::class)
class DetailViewModelsTest {
    private val server = TestBackend.server

    @Before
    fun setUp() = runBlocking {
        TestBackend.connect()
        assertTrue(UserRepository.getInstance().loginWithPassword("reader", "secret123") is RequestResult.Success)
        CDComponent.getInstance().setSid(CDId.userSession)
    }

    /** The next value the live data takes after action, running the main looper while the request is out. */
    private fun <T> next(data: LiveData<T>, action: () -> Unit): T {
        val seen = mutableListOf<T>()
        // observeForever hands over any value the data already holds at once, so clearing
        // afterwards makes next wait for one caused by action.
        data.observeForever { seen.add(it) }
        seen.clear()
        action()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // If several values land in one round, only the last counts.
            if (seen.isNotEmpty()) return seen.last()
            Thread.sleep(25)
        }
        throw AssertionError("no value")
    }

    @Test
    fun detailComesFromTheServerWithItsNewestComments() {
        // Committed before loading, so the detail must show it; the assertion expects it as the
        // only comment.
        runBlocking { CommentRepository().commitBookComment("2003", "Riddles all the way down", 4f) }
        val model = BookDetailViewModel()

        val detail = (next(model.detailResult) { model.loadBookDetail("2003") } as Result2.Success).value!!

        assertEquals("The Ferryman's Riddle", detail.content.name)
        assertEquals(listOf("Riddles all the way down"), detail.commentList.map { it.emojiContent.toString() })
    }

    @Test
    fun chapterListPagesThroughFiftyAtATimeAndJumps() {
        val model = ChapterViewModel("3001", "The Endless Stair", "Ivo Brandt", "")
        val first = next(model.chapters) { model.loadChapters() }
        assertEquals(50, first.size)

        val second = next(model.chapters) { model.nextPage() }
        // With 50 chapters a page, page two opens at the 51st chapter, id 300151, and ends at
        // 300160.
        assertEquals(listOf("300151", "300160"), listOf(second.first().id, second.last().id))
        assertEquals(2, model.pagination.value!!.pageIndex)

        assertEquals(54, next(model.readIntention) { model.jumpToChapter(54) }.chapterIndex)
    }

}
