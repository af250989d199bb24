/*
 * Groups three bookstore reads (category list, rank and index page) as Retrofit suspend POST
 * calls, callable only from a coroutine or another suspend function. Each sends a caller-built
 * RequestBody and returns its own page model inside CDHttpRespData.
 */
package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookstoreCategoryListPage
import com.tormelin.ereader.model.BookstoreIndexPage
import com.tormelin.ereader.model.BookstoreRankPage
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface BookstoreApi {

    @CDResponseAnnotation
    @POST("c3/v1/bookstore/category")
    suspend fun category(
        @Body requestBody: RequestBody
    ): CDHttpRespData<BookstoreCategoryListPage>

    @CDResponseAnnotation
    @POST("c3/v1/bookstore/rank")
    suspend fun rank(
        @Body requestBody: RequestBody
    ): CDHttpRespData<BookstoreRankPage>

    /**
     * Shares the method name index with BookshelfApi but targets a different path and page type.
     */
    @CDResponseAnnotation
    @POST("c3/v1/bookstore/index")
    suspend fun index(
        @Body requestBody: RequestBody
    ): CDHttpRespData<BookstoreIndexPage>
}
