/*
 * Wraps the book endpoints of BookApi as suspend functions that return a RequestResult. Each
 * method puts its arguments into a HashMap under the field names the request uses. It turns that
 * map into a body with CDHttpRequest.createRequestBody and calls the matching BookApi method,
 * usually inside ReaderHttpRequest.httpExecute, which builds the RequestResult. All calls share
 * one lazily created BookApi instance. The first four methods run on the caller's dispatcher,
 * while the rest switch to Dispatchers.IO. Only buyOneChapter reads the raw response itself,
 * accepting three status codes as success.
 */
package com.tormelin.ereader.repository

import androidx.annotation.WorkerThread
import app.api.BookApi
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.BookDetailPage
import com.tormelin.ereader.model.BookListPage
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.model.BulkBuyResultPage
import com.tormelin.ereader.model.BuyFullBookResult
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.EndBookRecommendPage
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.model.ReturnReadRecommendPage
import com.tormelin.ereader.pay.base.PayConstants
import com.tormelin.ereader.report.base.ReportManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps no state of its own apart from the shared API service, so any number of coroutines can
 * call these methods at the same time.
 */
class BookRepository : BaseRepository() {

    /**
     * SYNCHRONIZED lazy creates the service on first access, and only once even when several
     * threads reach it together. Every later call reuses that same instance.
     */
    val mBookApiService: BookApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CDHttpRequest.getApiService(BookApi::class.java) }
    fun getBookApiService(): BookApi {
        return mBookApiService
    }

    companion object {}

    /**
     * 获取书籍详情
     */
    suspend fun getBookDetail(bookId: String): RequestResult<BookDetailPage> {
        // The key here is lowercase "bookid", while most other methods use "BookId". Keys are sent
        // exactly as written, so changing their case changes the request.
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["bookid"] = bookId
        // Unlike the methods from updateAutoBulkBuyStatus on, this call does not switch to
        // Dispatchers.IO. It runs on whatever dispatcher the caller uses.
        return ReaderHttpRequest.httpExecute {
            getBookApiService().getBookDetail(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    /**
     * 从网络获取书籍基本信息
     */
    suspend fun fetchBookBasicInfoFromNetwork(resId: String): RequestResult<BookBasicInfo> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["resId"] = resId
        return ReaderHttpRequest.httpExecute {
            getBookApiService().getBasicInfo(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    suspend fun fetchChapterListPageFromNetwork(
        bookId: String,
        pageIndex: Int,
        pageSize: Int
    ): RequestResult<ChapterListPage> {
        // The page index and page size are passed through unchecked, so callers must supply values
        // the server accepts.
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["BookId"] = bookId
        businessParamMap["pi"] = pageIndex
        businessParamMap["ps"] = pageSize
        return ReaderHttpRequest.httpExecute {
            getBookApiService().getChapterList(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    suspend fun getBookListPage(
        id: String,
        type: String,
        channel: String,
        pageIndex: Int,
    ): RequestResult<BookListPage> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["id"] = id
        businessParamMap["type"] = type
        businessParamMap["channel"] = channel
        businessParamMap["pageIndex"] = pageIndex
        // The page size is fixed at 20 whatever the caller needs, so a caller paging through
        // results should expect at most 20 items per page.
        businessParamMap["take"] = 20
        return ReaderHttpRequest.httpExecute {
            getBookApiService().getBookList(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    suspend fun updateAutoBulkBuyStatus(bookId: String, isAutoBuy: Boolean): RequestResult<Any?> {
        // The map is built and the request made inside the IO context, so the whole method is safe
        // to call from the main thread.
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            // The flag is sent as an integer rather than a boolean: true becomes 1 and false
            // becomes 0.
            businessParamMap["AutoBuy"] = if (isAutoBuy) 1 else 0
            businessParamMap["BookId"] = bookId
            ReaderHttpRequest.httpExecute {
                getBookApiService().setAutoBulkBuyStatus(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    suspend fun requestBulkBuyConfirmInfo(
        bookId: String,
        chapterId: String,
        itemId: String,
    ): RequestResult<BulkBuyConfirmPage> {
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            businessParamMap["BookId"] = bookId
            businessParamMap["ChapterId"] = chapterId
            businessParamMap["ItemId"] = itemId
            ReaderHttpRequest.httpExecute {
                getBookApiService().getBulkBuyConfirmInfo(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    suspend fun getReturnReadRecommendPage(bookId: String, chapterId: String): RequestResult<ReturnReadRecommendPage> {
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            businessParamMap["BookId"] = bookId
            businessParamMap["ChapterId"] = chapterId
            ReaderHttpRequest.httpExecute {
                getBookApiService().getReturnRecommend(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    suspend fun getEndBookRecommend(bookId: String): RequestResult<EndBookRecommendPage> {
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            businessParamMap["BookId"] = bookId
            ReaderHttpRequest.httpExecute {
                getBookApiService().getChapterEndRecommend(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    suspend fun getBulkBuyInfo(bookId: String, chapterId: String): RequestResult<BulkBuyInfoPage> {
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            businessParamMap["BookId"] = bookId
            businessParamMap["ChapterId"] = chapterId
            ReaderHttpRequest.httpExecute {
                getBookApiService().getNewBulkBuyInfo(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    suspend fun fetchChapterPreviewContentFromNetwork(bookId: String, chapterId: String): RequestResult<ChapterPreviewPage> {
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            businessParamMap["BookId"] = bookId
            businessParamMap["ChapterId"] = chapterId
            ReaderHttpRequest.httpExecute {
                getBookApiService().getChapterPreviewInfo(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    suspend fun buyOneChapter(
        bookId: String,
        chapterId: String,
        isNewbieContinue: Boolean = false,
        unlockChapterTryToUseCoupon: Boolean = true,
    ): RequestResult<ChapterPreviewPage> {
        return withContext(Dispatchers.IO) {
            // Optional keys are added only when their flag differs from the default. For example,
            // calling with defaults sends just BookId, ChapterId and configVer.
            val map = HashMap<String, Any>().apply {
                put("BookId", bookId)
                put("ChapterId", chapterId)
                // The recharge item config version goes with every single-chapter purchase,
                // whatever the other flags are.
                put("configVer", PayConstants.RECHARGE_ITEM_CONFIG_VERSION)
                if (isNewbieContinue) {
                    // This key is sent as the string "1", not a number, and is left out entirely
                    // when isNewbieContinue is false.
                    put("IsContinue", "1")
                }
                // 不尝试用券解锁时，关闭专属礼物解锁
                if (!unlockChapterTryToUseCoupon) {
                    // When the coupon flag stays true this key is absent, so the server's own
                    // default applies. Only false sends an explicit 0.
                    put("UnlockByExclusivelyGift", 0)
                }
            }
            try {
                // This call skips ReaderHttpRequest.httpExecute and interprets the response here,
                // because more than one status code must count as success.
                val data: CDHttpRespData<ChapterPreviewPage> =
                    getBookApiService().buyOneChapter(CDHttpRequest.createRequestBody(map))
                // 10000、10011、10015 均按成功处理
                if (data.statusCode != 10000 && data.statusCode != 10011 && data.statusCode != 10015) {
                    return@withContext RequestResult.Error(CDHttpException(data.statusCode, data.description))
                }
                // Of the three accepted codes, only 10000 triggers the purchase report. A response
                // with 10011 or 10015 still returns Success but reports nothing.
                if (data.statusCode == 10000) {
                    ReportManager.buyOneChapterSuccess()
                }
                // The status code is passed into Success, so callers can tell 10000, 10011 and
                // 10015 apart. For example, a 10015 response returns Success with statusCode 10015
                // and the parsed page.
                RequestResult.Success(data.responseObject, data.description, data.statusCode)
            } catch (e: Exception) {
                // Any exception from the request or from reading its response becomes an Error
                // result, so callers never see it thrown.
                RequestResult.Error(e)
            }
        }
    }

    suspend fun buyFullBook(bookId: String): RequestResult<BuyFullBookResult> {
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            businessParamMap["BookId"] = bookId
            // Only the book id is sent, and no chapter or count. The purchase covers the whole
            // book as the endpoint defines it.
            ReaderHttpRequest.httpExecute {
                getBookApiService().fullBuy(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    suspend fun bulkBuyAfterConfirmed(
        bookId: String,
        chapterId: String,
        chapterCount: Int,
    ): RequestResult<BulkBuyResultPage> {
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            businessParamMap["BookId"] = bookId
            businessParamMap["ChapterId"] = chapterId
            // The count is the number of chapters to buy, starting from chapterId. It is sent as
            // given, without checking it against a minimum or maximum.
            businessParamMap["Count"] = chapterCount
            ReaderHttpRequest.httpExecute {
                getBookApiService().bulkBuyAfterConfirmed(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

}
