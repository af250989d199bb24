/*
 * Declares the Retrofit endpoints for chapter and full-book purchases, bulk-buy info and
 * confirmation, book details, chapter lists, purchased chapters and recommendations. Each is a
 * suspend POST taking a caller-built okhttp RequestBody and returning a CDHttpRespData wrapper.
 * Some calls share a reply model: buyOneChapter and getChapterPreviewInfo both decode into
 * ChapterPreviewPage, and bulkBuy and bulkBuyAfterConfirmed both decode into BulkBuyResultPage. A
 * change to either model therefore affects both calls that use it. setAutoBulkBuyStatus declares
 * CDHttpRespData<Any>, so its payload arrives untyped, and callers need a cast to read any data
 * from it.
 */
package app.api

import retrofit2.http.POST as ApiPath
import retrofit2.http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.BookDetailPage
import com.tormelin.ereader.model.BookListPage
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.model.BulkBuyResultPage
import com.tormelin.ereader.model.BuyFullBookResult
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.CalculatedBulkBuyInfoPage
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.EndBookRecommendPage
import com.tormelin.ereader.model.PurchasedChapterListPage
import com.tormelin.ereader.model.ReturnReadRecommendPage

import okhttp3.RequestBody

interface BookApi {

    // 购买单章
    @ApiPath("c3/v1/book/buyOneChapter")
    @CDResponseAnnotation
    suspend fun buyOneChapter(@Body body: RequestBody): CDHttpRespData<ChapterPreviewPage>

    // 计算批量购买 / 批量购买 (the reader repository's bulk-buy calls)
    @ApiPath("c3/v1/book/calcBulkBuyInfo")
    @CDResponseAnnotation
    suspend fun calcBulkBuyInfo(@Body body: RequestBody): CDHttpRespData<CalculatedBulkBuyInfoPage>

    /**
     * This is the plain bulk purchase. bulkBuyAfterConfirmed posts to a different path but decodes
     * into the same BulkBuyResultPage, so a field added to that model must make sense for both
     * replies.
     */
    @ApiPath("c3/v1/book/bulkBuy")
    @CDResponseAnnotation
    suspend fun bulkBuy(@Body body: RequestBody): CDHttpRespData<BulkBuyResultPage>

    //获取书籍详情
    @ApiPath("c3/v1/book/detail")
    @CDResponseAnnotation
    suspend fun getBookDetail(@Body body: RequestBody): CDHttpRespData<BookDetailPage>

    //获取书籍基础信息
    @ApiPath("c3/v1/book/getBasicInfo")
    @CDResponseAnnotation
    suspend fun getBasicInfo(@Body body: RequestBody): CDHttpRespData<BookBasicInfo>

    // 获取章末推荐
    @ApiPath("c3/v1/chapterEnd/chapterEndRecommend")
    @CDResponseAnnotation
    suspend fun getChapterEndRecommend(@Body body: RequestBody): CDHttpRespData<EndBookRecommendPage>

    // 全本购买
    @ApiPath("c3/v1/book/fullBuy")
    @CDResponseAnnotation
    suspend fun fullBuy(@Body body: RequestBody): CDHttpRespData<BuyFullBookResult>

    // 设置自动批量购买
    @ApiPath("c3/v1/book/setAutoBulkBuyStatus")
    @CDResponseAnnotation
    suspend fun setAutoBulkBuyStatus(@Body body: RequestBody): CDHttpRespData<Any>

    // 批量购买-购买书籍 bulkBuyAfterConfirmed
    @ApiPath("c3/v1/book/bulkBuyAfterConfirmed")
    @CDResponseAnnotation
    suspend fun bulkBuyAfterConfirmed(@Body body: RequestBody): CDHttpRespData<BulkBuyResultPage>

    // 获取新的bulk buy弹窗所需信息
    @ApiPath("c3/v1/book/getNewBulkBuyInfo")
    @CDResponseAnnotation
    suspend fun getNewBulkBuyInfo(@Body body: RequestBody): CDHttpRespData<BulkBuyInfoPage>

    // 获取章节预览信息 getChapterPreviewInfo
    @ApiPath("c3/v1/book/getChapterPreviewInfo")
    @CDResponseAnnotation
    suspend fun getChapterPreviewInfo(@Body body: RequestBody): CDHttpRespData<ChapterPreviewPage>

    // 获取弹窗所需信息 getBulkBuyConfirmInfo
    @ApiPath("c3/v1/book/getBulkBuyConfirmInfo")
    @CDResponseAnnotation
    suspend fun getBulkBuyConfirmInfo(@Body body: RequestBody): CDHttpRespData<BulkBuyConfirmPage>

    // 获取章节列表
    @ApiPath("c3/v1/book/chapterList")
    @CDResponseAnnotation
    suspend fun getChapterList(@Body body: RequestBody): CDHttpRespData<ChapterListPage>

    // 获取返回阅读推荐
    @ApiPath("c3/v1/recommend/returnRecommend")
    @CDResponseAnnotation
    suspend fun getReturnRecommend(@Body body: RequestBody): CDHttpRespData<ReturnReadRecommendPage>

    // 获取作品列表
    @ApiPath("c3/v1/book/list")
    @CDResponseAnnotation
    suspend fun getBookList(@Body body: RequestBody): CDHttpRespData<BookListPage>

    // 获取已购章节信息
    @ApiPath("c3/v1/book/getPurchasedChapter")
    @CDResponseAnnotation
    suspend fun getPurchasedChapter(@Body body: RequestBody): CDHttpRespData<PurchasedChapterListPage>
}
