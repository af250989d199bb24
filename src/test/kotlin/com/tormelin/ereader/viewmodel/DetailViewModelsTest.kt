package com.tormelin.ereader.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.server.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The detail and chapter-list jobs through the view models those screens drive (ReaderApplication is not in the build yet).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DetailViewModelsTest {
    companion object {
        private val server = BackendServer.start(0)

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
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

    /** The next value the live data takes after action, running the main looper while the request is out. */
    private fun <T> next(data: LiveData<T>, action: () -> Unit): T {
        val seen = mutableListOf<T>()
        data.observeForever { seen.add(it) }
        seen.clear()
        action()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (seen.isNotEmpty()) return seen.last()
            Thread.sleep(25)
        }
        throw AssertionError("no value")
    }

    @Test
    fun detailComesFromTheServer() {
        val model = BookDetailViewModel()

        val result = next(model.detailResult) { model.loadBookDetail("2002") }

        assertEquals("Harbor Lights", (result as Result2.Success).value!!.content.name)
    }

    @Test
    fun addToShelfPutsTheBookOnTheUsersShelf() {
        val model = BookDetailViewModel()

        assertEquals("1002", next(model.markResult) { model.addToBookshelf("1002", "100201") })

        val shelf = runBlocking { (BookshelfRepository.getInstance().fetchBookshelfPageFromNetwork() as RequestResult.Success).value }
        assertTrue(shelf.shelfBookList.any { it.bookId == "1002" })
    }

    @Test
    fun chapterListPagesThroughFiftyAtATimeAndJumps() {
        val model = ChapterViewModel("3001", "The Endless Stair", "Ivo Brandt", "")
        val first = next(model.chapters) { model.loadChapters() }
        assertEquals(50, first.size)

        val second = next(model.chapters) { model.nextPage() }
        assertEquals(listOf("300151", "300160"), listOf(second.first().id, second.last().id))
        assertEquals(2, model.pagination.value!!.pageIndex)

        assertEquals(54, next(model.readIntention) { model.jumpToChapter(54) }.chapterIndex)
    }

    @Test
    fun buyingAChapterTakesCoinsOrAsksForARecharge() {
        val model = ChapterViewModel("3001", "The Endless Stair", "Ivo Brandt", "")
        val page = runBlocking { BookRepository().fetchChapterListPageFromNetwork("3001", 1, 50) }
        val chapters = (page as RequestResult.Success).value.chapterList
        val buy = { i: Int -> next(model.purchaseResult) { model.buyChapter(FullBook("3001", chapter = chapters[i], chapterIndex = i)) } }

        assertTrue(buy(3) is Result2.Success)
        // 10 coins at 2 a chapter: four more are paid for, then the server refuses with its not-enough-coins code.
        repeat(4) { assertTrue(buy(4 + it) is Result2.Success) }
        assertEquals(10011, ((buy(8) as Result2.Failure).exception as CDHttpException).errorCode)
    }
}
