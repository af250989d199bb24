package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.TestBackend
import android.os.Looper
import androidx.lifecycle.LiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.component.http.CDHttpException
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.server.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The reader's buying through its view models against the backend replacement. The user "reader" starts with
// 10 coins; in books 1001, 1002 and 2001 chapter 3 costs 5 coins and chapter 4 costs 8. The tests spend the
// coins in name order.
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ReaderBuyTest {
    companion object {
        // One server for the class: the repositories keep the service they built on first use.
        private val server = BackendServer.start(0)

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }

    @Before
    fun setUp() {
        TestBackend.connect(server)
        balance()
        CDComponent.getInstance().setSid(CDId.userSession)
    }

    /** Logs in and gives the coins the server holds for the user. */
    private fun balance(): Int = runBlocking {
        (UserRepository.getInstance().loginWithPassword("reader", "secret123") as RequestResult.Success).value.let { it.money + it.giftMoney }
    }

    private fun <T> await(data: LiveData<T>, accept: (T) -> Boolean = { true }): T {
        data.observeForever { }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            data.value?.let { if (accept(it)) return it }
            Thread.sleep(25)
        }
        throw AssertionError("no value")
    }

    private fun locked(bookId: String, chapterId: String): Boolean {
        val viewModel = ReadBookViewModel()
        viewModel.loadChapterList(bookId)
        val info = await(viewModel.chapterListData()) { (it as? Result2.Success)?.value?.id == bookId }
        return (info.value as ReadPageBookInfo).getChapterByChapterId(chapterId)!!.chapter.isLock
    }

    @Test
    fun chapterUnlockWithCoinsLowersTheBalance() {
        assertTrue(locked("1001", "100103"))
        val viewModel = ReadBookViewModel()

        viewModel.loadChapter("1001", "100103")

        assertTrue(await(viewModel.buyChapterResultData()) is Result2.Success)
        assertEquals(5, balance())
        assertEquals(false, locked("1001", "100103"))
    }

    @Test
    fun chaptersBoughtInBulkAreTheRangeOnly() {
        val viewModel = BulkBuyViewModel()

        viewModel.purchase("1002", "100203", 1)

        assertTrue(await(viewModel.buyResponse) is Result2.Success)
        assertEquals(false, locked("1002", "100203"))
        assertEquals(true, locked("1002", "100204"))
    }

    @Test
    fun tooFewCoinsKeepTheChapterLockedAndItsPayHintAsksForMoney() {
        val viewModel = ReadBookViewModel()

        viewModel.loadChapter("2001", "200104")

        val failure = await(viewModel.buyChapterResultData()) as Result2.Failure
        assertEquals(10011, (failure.exception as CDHttpException).errorCode)
        assertTrue(locked("2001", "200104"))
    }
}
