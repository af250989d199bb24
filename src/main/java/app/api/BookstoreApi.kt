package app.api

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookstoreCategoryListPage
import com.tormelin.ereader.model.BookstoreIndexPage
import com.tormelin.ereader.model.BookstoreIndexRefreshPage
import com.tormelin.ereader.model.BookstoreRankPage
import com.tormelin.ereader.model.BookstoreServerTabBookListPage
import com.tormelin.ereader.model.BookstoreServerTabListPage

import okhttp3.RequestBody as Wwwwwwwww_2

/**
 * 书城 相关接口
 */
interface BookstoreApi {

    /**
     * 获取书城Tab刷新列表数据
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookstore/getRefreshData")
    suspend fun getRefreshData(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookstoreIndexRefreshPage>

    /**
     * 获取书城分类数据
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookstore/category")
    suspend fun category(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookstoreCategoryListPage>

    /**
     * 获取分类Tab下的书籍列表
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookstore/getClassifyDataList")
    suspend fun getClassifyDataList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookstoreServerTabBookListPage>

    /**
     * 获取排行榜数据
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookstore/rank")
    suspend fun rank(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookstoreRankPage>

    /**
     * 获取首页数据
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookstore/getHomeInfo")
    suspend fun getHomeInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookstoreIndexPage>

    /**
     * 获取分类列表
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookstore/getClassify")
    suspend fun getClassify(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookstoreServerTabListPage>
}
