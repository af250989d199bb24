/*
 * Covers book comments and their replies through four Retrofit suspend POST calls: posting a
 * comment or a reply, and paging through either list. Each takes a caller-built RequestBody and
 * returns its model wrapped in CDHttpRespData.
 */
package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.CommentListPage
import com.tormelin.ereader.model.CommentReplyListPage
import com.tormelin.ereader.model.CommitSubCommentResultPage
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface CommentApi {

    /**
     * Returns a CommitSubCommentResultPage, unlike commitBookComment, whose payload is untyped.
     */
    @CDResponseAnnotation
    @POST("c3/v1/comment/commitCommentReply")
    suspend fun commitCommentReply(
        @Body requestBody: RequestBody
    ): CDHttpRespData<CommitSubCommentResultPage>

    @CDResponseAnnotation
    @POST("c3/v1/comment/getCommentReplyList")
    suspend fun getCommentReplyList(
        @Body requestBody: RequestBody
    ): CDHttpRespData<CommentReplyListPage>

    /**
     * The payload is typed as non-null Any, unlike the Any? used by the write calls in
     * BookshelfApi and UserApi.
     */
    @CDResponseAnnotation
    @POST("c3/v1/comment/commitBookComment")
    suspend fun commitBookComment(
        @Body requestBody: RequestBody
    ): CDHttpRespData<Any>

    @CDResponseAnnotation
    @POST("c3/v1/comment/bookCommentList")
    suspend fun bookCommentList(
        @Body requestBody: RequestBody
    ): CDHttpRespData<CommentListPage>
}
