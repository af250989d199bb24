/*
 * Repository calls against the test backend that TestBackend.connect reaches in setUp. A failed
 * login surfaces the server's error code inside RequestResult.Error. A logged-in shelf add shows
 * up in both the fetched shelf and BookDataManager's local shelf check.
 */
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
    fun wrongPasswordReachesCallerAsServerCode() = runBlocking {
        val result = UserRepository.getInstance().loginWithPassword("reader", "wrong")

        // The casts fail the test if the result is not an Error carrying a CDHttpException. 10001
        // is the code the server sends back.
        assertEquals(10001, ((result as RequestResult.Error).exception as CDHttpException).errorCode)
    }

    @Test
    fun addedBookShowsOnShelfAndInLocalCache() = runBlocking {
        val login = UserRepository.getInstance().loginWithPassword("reader", "secret123")
        assertTrue(login is RequestResult.Success)
        // The session from the login is handed to CDComponent before any shelf call, so those
        // calls run as that user.
        CDComponent.getInstance().setSid(CDId.userSession)
        val shelf = BookshelfRepository.getInstance()

        val add = shelf.addBook("2002", null)
        assertTrue(add is RequestResult.Success)

        // The cast fails the test if the fetch did not succeed.
        val page = (shelf.fetchBookshelfPageFromNetwork() as RequestResult.Success).value
        assertTrue(page.shelfBookList.any { it.bookId == "2002" })
        // The local cache must agree with the server after the add and the fetch.
        assertTrue(BookDataManager.isBookOnShelf("2002"))
    }

}
