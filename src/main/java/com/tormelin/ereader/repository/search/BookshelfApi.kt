/*
 * Declares Retrofit suspend endpoints for a bookshelf: adding a book, deleting one and fetching an
 * index page. Each is a POST whose raw RequestBody the caller builds, with the reply wrapped in
 * CDHttpRespData.
 */
package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookshelfPage
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface BookshelfApi {

    /**
     * The payload is typed Any?, so it carries no typed model and may be null.
     */
    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/addBook")
    suspend fun addBook(
        @Body requestBody: RequestBody
    ): CDHttpRespData<Any?>

    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/deleteBook")
    suspend fun deleteBook(
        @Body requestBody: RequestBody
    ): CDHttpRespData<Any?>

    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/index")
    suspend fun index(
        @Body requestBody: RequestBody
    ): CDHttpRespData<BookshelfPage>
}
