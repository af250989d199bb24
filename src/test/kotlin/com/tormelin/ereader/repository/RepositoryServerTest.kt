package com.tormelin.ereader.repository

import com.tormelin.component.core.CDComponent
import com.tormelin.component.http.CDHttpException
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryServerTest {
    @Before
    fun setUp() {
        TestBackend.connect()
    }

    @Test
    fun searchFindsBookByTitle() = runBlocking {
        val result = SearchRepository().search("clockmaker", 1, 20, "0", "")

        val books = (result as RequestResult.Success).value.resultInfo.resultSection.bookList
        assertEquals(listOf("The Silent Clockmaker"), books.map { it.name })
    }

    @Test
    fun wrongPasswordReachesCallerAsServerCode() = runBlocking {
        val result = UserRepository.getInstance().loginWithPassword("reader", "wrong")

        assertEquals(10001, ((result as RequestResult.Error).exception as CDHttpException).errorCode)
    }

    @Test
    fun addedBookShowsOnShelfAndInLocalCache() = runBlocking {
        val login = UserRepository.getInstance().loginWithPassword("reader", "secret123")
        assertTrue(login is RequestResult.Success)
        CDComponent.getInstance().setSid(CDId.userSession)
        val shelf = BookshelfRepository.getInstance()

        val add = shelf.addBook("2002", null)
        assertTrue(add is RequestResult.Success)

        val page = (shelf.fetchBookshelfPageFromNetwork() as RequestResult.Success).value
        assertTrue(page.shelfBookList.any { it.bookId == "2002" })
        assertTrue(BookDataManager.isBookOnShelf("2002"))
    }

    @Test
    fun paidChapterIsSoldForCoinsAndTheShortfallReachesCallerAsSuccessCode10011() = runBlocking {
        UserRepository.getInstance().loginWithPassword("reader", "secret123")
        CDComponent.getInstance().setSid(CDId.userSession)
        val books = BookRepository()

        // 5 of the user's 10 coins: bought, with the chapter's download.
        val bought = books.buyOneChapter("1001", "100103") as RequestResult.Success
        assertTrue(bought.value.downloadUrl.isNotEmpty())
        // 8 more with 5 left: the code counts 10011 as a success that carries the price to pay.
        val short = books.buyOneChapter("1001", "100104") as RequestResult.Success
        assertEquals(10011 to 8, short.statusCode to short.value.need)
        assertEquals("", short.value.downloadUrl)
    }
}
