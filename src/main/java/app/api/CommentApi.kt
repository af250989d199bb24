/*
 * Declares the comment endpoints as a Retrofit service. Each suspend method posts a RequestBody
 * built by the caller to a path under c3/v1/comment/ and returns the reply wrapped in
 * CDHttpRespData. Retrofit's create() supplies the implementation, and the relative paths resolve
 * against that instance's base URL.
 */
package app.api

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.CommentListPage
import com.tormelin.ereader.model.CommentReplyListPage
import com.tormelin.ereader.model.CommitSubCommentResultPage

import okhttp3.RequestBody as Wwwwwwwww_2

/**
 * getCommentReplyList and commitCommentReply deal with replies, and commitReport returns the same
 * CommitSubCommentResultPage type as commitCommentReply. commitBookComment alone types its payload
 * as out Any, so callers can read it only as Any.
 */
interface CommentApi {
    /**
     * 获取评论回复列表
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/comment/getCommentReplyList")
    suspend fun getCommentReplyList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<CommentReplyListPage>

    /**
     * 提交回复
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/comment/commitCommentReply")
    suspend fun commitCommentReply(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<CommitSubCommentResultPage>


    /**
     * 发表书评
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/comment/commitBookComment")
    suspend fun commitBookComment(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<out Any>

    /**
     * 上报版主
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/comment/commitReport")
    suspend fun commitReport(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<CommitSubCommentResultPage>

    /**
     * 获取书评列表
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/comment/bookCommentList")
    suspend fun bookCommentList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<CommentListPage>
}
