package com.tormelin.ereader.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.repository.BookRepository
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

// The reader's buying against the backend replacement; the user "reader" starts with 10 coins,
// books 1001 and 2001 have chapters 3 (5 coins) and 4 (8 coins) paid. ReaderApplication is not in the build yet.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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
        val app = RuntimeEnvironment.getApplication()
        CDApplication.CONTEXT = app
        CDConstants.init(app)
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setHttpBaseUrl(server.baseUrl()), false)
        CDHttpRequest.setBaseUrl(server.baseUrl())
        runBlocking { assertTrue(UserRepository.getInstance().loginWithPassword("reader", "secret123") is RequestResult.Success) }
        CDComponent.getInstance().setSid(CDId.userSession)
    }

    private fun <T> await(data: LiveData<T>): T {
        data.observeForever { }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            data.value?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no value")
    }

    private fun locked(bookId: String, chapterId: String): Boolean = runBlocking {
        val page = (BookRepository().fetchChapterListPageFromNetwork(bookId, 1, 50) as RequestResult.Success).value
        page.chapterList.first { it.id == chapterId }.isLock
    }

    @Test
    fun bulkBuyUnlocksItsRangeOnly() {
        val viewModel = BulkBuyViewModel()

        viewModel.purchase("1001", "100104", 1)

        assertTrue(await(viewModel.buyResponse) is Result2.Success)
        assertEquals(false, locked("1001", "100104"))
        assertEquals(true, locked("1001", "100103"))
    }

    @Test
    fun bulkOfferBeyondTheBalanceAsksForRechargeAndBuysNothing() {
        val viewModel = BulkBuyViewModel()
        viewModel.loadPage("2001", "200103")
        val offer = (await(viewModel.pageResult) as Result2.Success<BulkBuyInfoPage>).value!!.bulkBuyInfoList.first()
        assertEquals(13, offer.coin)
        assertEquals(3, offer.batchBuyStatus)

        viewModel.purchase("2001", "200103", offer.value)

        assertTrue(await(viewModel.buyResponse) is Result2.Failure)
        assertEquals(true, locked("2001", "200103"))
    }
}
