/*
 * Declares the book endpoints as a Retrofit service covering listing, detail, chapter lists,
 * previews, basic info and several purchase calls. Every method is a suspend POST that sends a
 * caller-built RequestBody and returns the server reply wrapped in CDHttpRespData, typed to a
 * model class. The paths have no leading slash, so Retrofit resolves them against the full base
 * URL, including any path it has.
 */
package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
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

import okhttp3.RequestBody

import retrofit2.http.POST
import retrofit2.http.Body

/**
 * Retrofit builds the implementation at runtime from these annotations, and because each method
 * suspends, callers must invoke it from a coroutine.
 */
interface BookApi {

    /**
     * No query or path parameters are declared, so whatever selects the list must be encoded in
     * the body.
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/list")
    suspend fun list(@Body body: RequestBody): CDHttpRespData<BookListPage>

    /**
     * The book to look up is identified only through the body.
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/detail")
    suspend fun detail(@Body body: RequestBody): CDHttpRespData<BookDetailPage>

    /**
     * Returns a ChapterListPage, which is a different model from the PurchasedChapterListPage that
     * getPurchasedChapter returns.
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/chapterList")
    suspend fun chapterList(@Body body: RequestBody): CDHttpRespData<ChapterListPage>

    /**
     * 获取已购章节列表
     * @param body 请求参数
     * @return 已购章节列表响应
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/getPurchasedChapter")
    suspend fun getPurchasedChapter(@Body body: RequestBody): CDHttpRespData<PurchasedChapterListPage>

    /**
     * 获取小说基本信息
     * @param body 请求参数
     * @return 小说基本信息响应
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/getBasicInfo")
    suspend fun getBasicInfo(@Body body: RequestBody): CDHttpRespData<BookBasicInfo>

    /**
     * ChapterPreviewPage is also the result type of buyOneChapter, so a preview and a
     * single-chapter purchase reply can be handled alike.
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/getChapterPreviewInfo")
    suspend fun getChapterPreviewInfo(@Body body: RequestBody): CDHttpRespData<ChapterPreviewPage>

    /**
     * 全量购买
     * @param body 请求参数
     * @return 购买结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/fullBuy")
    suspend fun fullBuy(@Body body: RequestBody): CDHttpRespData<BuyFullBookResult>

    /**
     * 获取批量购买信息
     * @param body 请求参数
     * @return 批量购买信息
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/getBulkBuyInfo")
    suspend fun getBulkBuyInfo(@Body body: RequestBody): CDHttpRespData<BulkBuyInfoPage>

    /**
     * Returns a CalculatedBulkBuyInfoPage, which is a different model from the BulkBuyInfoPage of
     * getBulkBuyInfo, so the two replies cannot be used in place of each other.
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/calcBulkBuyInfo")
    suspend fun calcBulkBuyInfo(@Body body: RequestBody): CDHttpRespData<CalculatedBulkBuyInfoPage>

    /**
     * Shares the BulkBuyResultPage result type with bulkBuyAfterConfirmed, so one handler can
     * process either purchase reply.
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/bulkBuy")
    suspend fun bulkBuy(@Body body: RequestBody): CDHttpRespData<BulkBuyResultPage>

    /**
     * 设置自动批量购买状态
     * @param body 请求参数
     * @return 设置结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/setAutoBulkBuyStatus")
    suspend fun setAutoBulkBuyStatus(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * 单章购买
     * @param body 请求参数
     * @return 购买结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/buyOneChapter")
    suspend fun buyOneChapter(@Body body: RequestBody): CDHttpRespData<ChapterPreviewPage>

    /**
     * 获取批量购买确认信息
     * @param body 请求参数
     * @return 确认信息
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/getBulkBuyConfirmInfo")
    suspend fun getBulkBuyConfirmInfo(@Body body: RequestBody): CDHttpRespData<BulkBuyConfirmPage>

    /**
     * 批量购买确认后执行购买
     * @param body 请求参数
     * @return 购买结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/bulkBuyAfterConfirmed")
    suspend fun bulkBuyAfterConfirmed(@Body body: RequestBody): CDHttpRespData<BulkBuyResultPage>
}
