package app.api

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookshelfBottomRecommendPage
import com.tormelin.ereader.model.BookshelfPage
import com.tormelin.ereader.model.BookshelfTopRecommendPage
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage

import okhttp3.RequestBody as Wwwwwwwww_2

/**
 * 书架 相关
 */
interface BookshelfApi {
    /**
     * 获取书架数据
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookshelf/index")
    suspend fun index(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookshelfPage>

    /**
     * 获取书架看广告任务配置
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookshelf/getActivityInfo")
    suspend fun getActivityInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookshelfWatchAdTaskPage>

    /**
     * 获取书架顶部推荐图
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookshelf/getBookShelfTopImg")
    suspend fun getBookShelfTopImg(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookshelfTopRecommendPage>

    /**
     * 添加书到书架
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookshelf/addBook")
    suspend fun addBook(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<out Any>

    /**
     * 从书架移除书籍接口
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookshelf/deleteBook")
    suspend fun deleteBook(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<out Any>

    /**
     * 获取猜你喜欢书籍列表
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookshelf/getYouMayLikeBookList")
    suspend fun getYouMayLikeBookList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookshelfBottomRecommendPage>

}
