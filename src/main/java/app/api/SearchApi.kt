/*
 * Declares three Retrofit search endpoints under c3/v1/search/: a search, keyword hints and a hot
 * list. Each suspend method posts the caller's RequestBody as it is and returns its typed page
 * inside CDHttpRespData, so callers must run it from a coroutine.
 */
package app.api

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.SearchHintPage
import com.tormelin.ereader.model.SearchHotPage
import com.tormelin.ereader.model.SearchResultPage

import okhttp3.RequestBody as Wwwwwwwww_2

/**
 * The parameter here is named request where the other interfaces use body. The name does not
 * change the HTTP call, because Retrofit binds the value through the aliased Body annotation.
 */
interface SearchApi {
    /**
     * 执行搜索
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/search/doSearch")
    suspend fun doSearch(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 request: Wwwwwwwww_2): CDHttpRespData<SearchResultPage>

    /**
     * 获取搜索关键字提示
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/search/getRelatedKeywordList")
    suspend fun getRelatedKeywordList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 request: Wwwwwwwww_2): CDHttpRespData<SearchHintPage>

    /**
     * 获取热门搜索列表
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/search/getHotList")
    suspend fun getHotList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 request: Wwwwwwwww_2): CDHttpRespData<SearchHotPage>
}
