/*
 * Backs search with three Retrofit suspend POST calls: running a query, fetching a hot list and
 * fetching related keywords. Each sends a caller-built RequestBody, runs only from a coroutine or
 * another suspend function, and wraps its page model in CDHttpRespData.
 */
package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.SearchHintPage
import com.tormelin.ereader.model.SearchHotPage
import com.tormelin.ereader.model.SearchResultPage
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface SearchApi {

    @CDResponseAnnotation
    @POST("c3/v1/search/doSearch")
    suspend fun doSearch(
        @Body requestBody: RequestBody
    ): CDHttpRespData<SearchResultPage>

    /**
     * The hot list comes as a SearchHotPage (module.tagBookList), as app.api.SearchApi reads it.
     */
    @CDResponseAnnotation
    @POST("c3/v1/search/getHotList")
    suspend fun getHotList(
        @Body requestBody: RequestBody
    ): CDHttpRespData<SearchHotPage>

    /**
     * The payload is a SearchHintPage, so related keywords come back in the hint model rather than
     * in SearchResultPage.
     */
    @CDResponseAnnotation
    @POST("c3/v1/search/getRelatedKeywordList")
    suspend fun getRelatedKeywordList(
        @Body requestBody: RequestBody
    ): CDHttpRespData<SearchHintPage>
}
