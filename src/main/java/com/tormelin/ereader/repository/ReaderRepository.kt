/*
 * Wraps the reader's network calls for books, chapters and purchases as suspend functions that
 * return RequestResult. Most methods build a string-keyed parameter map, turn it into a body with
 * CDHttpRequest.createRequestBody, and send it through one lazily created BookApi instance,
 * reached as apiService or bookApi. Most calls go through httpExecute. getChapterPreview maps
 * status codes to Success or Error itself, and the purchase and download methods hand work to
 * request helpers on Dispatchers.IO. fetchChapterPreview reuses rechargeConfigRequest, so both
 * send the same body.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.BookDetailPage
import com.tormelin.ereader.model.BookListPage
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.model.BulkBuyResultPage
import com.tormelin.ereader.model.BuyFullBookResult
import com.tormelin.ereader.model.CalculatedBulkBuyInfoPage
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.PurchasedChapterListPage
import com.tormelin.ereader.pay.base.PayConstants
import com.tormelin.ereader.report.base.ReportManager
import app.api.BookApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 阅读页面的仓库，负责书籍内容和用户权益相关的数据操作。
 */
class ReaderRepository : ReaderRepositoryBase() {

    /**
     * The initializer runs at most once, even if several coroutines read apiService for the first
     * time at the same moment; every later read returns that same BookApi instance.
     */
    private val apiService: BookApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        BookApiServiceProvider()
    }

    /**
     * Exposes the same instance as apiService to other code in the module; reading it triggers the
     * lazy creation if that has not happened yet.
     */
    internal val bookApi get() = apiService

    /**
     * Sends BookId, ChapterId and the fixed configVer through getChapterPreviewInfo; it does not
     * switch dispatchers itself, which is why fetchChapterPreview wraps it in Dispatchers.IO.
     */
    suspend fun rechargeConfigRequest(bookId: String, chapterId: String): RequestResult<ChapterPreviewPage> {
        val inputParam = HashMap<String, Any>().apply {
            put("BookId", bookId)
            put("ChapterId", chapterId)
            put("configVer", PayConstants.RECHARGE_ITEM_CONFIG_VERSION)
        }

        return httpExecute {
            bookApi.getChapterPreviewInfo(CDHttpRequest.createRequestBody(inputParam))
        }
    }

    /**
     *  获取书籍列表，每页 20 条
     * @param id 列表ID
     * @param type 类型
     * @param channel 渠道
     * @param pageIndex 页码
     * @return 返回一个包含状态码, 描述和数据的结构体
     */
    suspend fun getBookList(
        id: String,
        type: String,
        channel: String,
        pageIndex: Int,
    ): RequestResult<BookListPage> {
        // take is always 20, whatever the caller wants; the keys are written into the body exactly
        // as spelled here, so renaming one changes the request.
        val businessParamMap = hashMapOf(
            "id" to id,
            "type" to type,
            "channel" to channel,
            "pageIndex" to pageIndex,
            "take" to 20,
        )

        return httpExecute {
            apiService.getBookList(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    /** 请求书籍详情
     * @param bookId 书ID
     * @return 返回一个包含状态码, 描述和数据的结构体
     */
    suspend fun getBookDetail(bookId: String): RequestResult<BookDetailPage> {
        // This call sends lowercase "bookid", while other methods send "BookId"; each key goes out
        // exactly as written.
        val businessParamMap = hashMapOf(
            "bookid" to bookId,
        )

        return httpExecute {
            apiService.getBookDetail(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    /**
     * 获取书籍的章节列表。
     * @param bookId 书籍ID。
     * @param pageIndex 页码。
     * @param pageSize 每页章节数。
     * @return 返回一个包含状态码, 描述和数据的结构体
     */
    suspend fun getChapterList(
        bookId: String,
        pageIndex: Int,
        pageSize: Int,
    ): RequestResult<ChapterListPage> {
        // pageIndex and pageSize go out as "pi" and "ps" with no range check, so zero or negative
        // values are passed through unchanged.
        val businessParamMap = hashMapOf(
            "BookId" to bookId,
            "pi" to pageIndex,
            "ps" to pageSize
        )

        return httpExecute {
            apiService.getChapterList(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    /**
     * 获取章节内容。
     * @param chapterId 章节ID。
     * @param checkPermission 是否校验权限
     * @param bookId 书籍ID
     * @return 章节内容
     */
    suspend fun getChapterContent(
        chapterId: String,
        checkPermission: String,
        bookId: String,
    ): RequestResult<String> = withContext(Dispatchers.IO) {
        // The request runs on the IO dispatcher, so calling from the main thread does not block
        // it. checkPermission is the chapter file's URL: the content comes back as the path of
        // the downloaded and extracted file.
        DownloadChapterRequest(bookId, chapterId, checkPermission).execute()
    }


    /** 获取已经购买的章节 */
    suspend fun getPurchasedChapterList(bookId: String): RequestResult<PurchasedChapterListPage> =
        withContext(Dispatchers.IO) { fetchPurchasedChapters(bookId) }

    /**
     * 获取书籍基础信息简版
     * @param resId 书籍ID
     * @return 返回一个包含状态码, 描述和数据的结构体
     */
    suspend fun getBookBasicInfo(resId: String): RequestResult<BookBasicInfo> {
        val businessParamMap = hashMapOf(
            "resId" to resId,
        )

        return httpExecute {
            apiService.getBasicInfo(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    /** 获取章节预览信息 */
    suspend fun fetchChapterPreview(
        resId: String,
        chapterId: String,
    ): RequestResult<ChapterPreviewPage> =
        withContext(Dispatchers.IO) { rechargeConfigRequest(resId, chapterId) }

    /**
     * 获取章节预览数据
     * @param resId 资源ID
     * @param chapterId 章节ID
     * @param isNewbieContinue 是否新用户免费阅读续接
     * @return 返回一个包含状态码, 描述和数据的结构体
     */
    suspend fun getChapterPreview(
        resId: String,
        chapterId: String,
        isNewbieContinue: Boolean = false,
    ): RequestResult<ChapterPreviewPage> {
        return withContext(Dispatchers.IO){
            // Example: with isNewbieContinue true the map holds BookId, ChapterId, IsContinue =
            // "1" and configVer; with false, IsContinue is left out entirely rather than sent as
            // "0".
            val businessParamMap = hashMapOf<String, Any>(
                "BookId" to resId,
                "ChapterId" to chapterId,
            ).apply {
                if (isNewbieContinue) {
                    put("IsContinue", "1")
                }
                put("configVer", PayConstants.RECHARGE_ITEM_CONFIG_VERSION)
            }

            try {
                // The body is sent through buyOneChapter, not getChapterPreviewInfo, and the
                // response is checked here instead of going through httpExecute.
                val response = apiService.buyOneChapter(CDHttpRequest.createRequestBody(businessParamMap))

                // 只有这三个状态码视为成功结果，10000 时上报单章购买成功
                when (response.statusCode) {
                    10000, 10011, 10015 -> {
                        if (response.statusCode == 10000){
                            ReportManager.buyOneChapterSuccess()
                        }
                        RequestResult.Success(response.responseObject, response.description, response.statusCode)
                    }
                    else -> {
                        // Any other status code becomes an Error that carries that code and the
                        // server description.
                        RequestResult.Error(CDHttpException(response.statusCode, response.description))
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown by the request or by reading the response are caught here and
                // reach the caller as an Error rather than propagating.
                RequestResult.Error(e)
            }
        }
    }

    /**
     * this@ReaderRepository is needed because a plain this inside the withContext block is the
     * CoroutineScope, not the repository.
     */
    suspend fun getBuyFullBook(resId: String): RequestResult<BuyFullBookResult> =
        withContext(Dispatchers.IO) { ChapterInfoRequest(this@ReaderRepository, resId).execute() }

    suspend fun getBulkBuyInfo(resId: String, chapterId: String): RequestResult<BulkBuyInfoPage> =
        withContext(Dispatchers.IO) { fetchChapterDetail(resId, chapterId) }

    /**
     * Only moves the work onto Dispatchers.IO; resId, chapterId and count are handed to
     * fetchChapter unchanged, with no check on count.
     */
    suspend fun getCalculatedBulkBuyInfo(resId: String, chapterId: String, count: Int): RequestResult<CalculatedBulkBuyInfoPage> =
        withContext(Dispatchers.IO) {
            fetchChapter(
                resId,
                chapterId,
                count
            )
        }

    /**
     * Like getBuyFullBook, it passes the repository instance to the request object and returns
     * whatever its execute() yields.
     */
    suspend fun bulkBuy(resId: String, chapterId: String, count: Int): RequestResult<BulkBuyResultPage> =
        withContext(Dispatchers.IO) { ChapterListRequest(this@ReaderRepository, resId, chapterId, count).execute() }

    suspend fun getBulkBuyConfirm(resId: String, chapterId: String, type: String): RequestResult<BulkBuyConfirmPage> =
        withContext(Dispatchers.IO) { ChapterTypeRequest(resId, chapterId, type) }

    suspend fun getBulkBuyResult(resId: String, chapterId: String, type: Int): RequestResult<BulkBuyResultPage> =
        withContext(Dispatchers.IO) { ChapterRequest(resId, chapterId, type) }

    /** 开启/关闭自动购买模式 */
    suspend fun setAutoBuyState(resId: String, autoBuy: Boolean): RequestResult<out Any> =
        withContext(Dispatchers.IO) { AutoBuyStateRequest(autoBuy, resId) }

    companion object

}
