/*
 * Sends comment-related requests for a book: listing comments and replies, reporting a comment,
 * replying, and posting a new comment. Each suspend method fills a parameter map, turns it into a
 * body with CDHttpRequest.createRequestBody, and calls the lazily created CommentApi service
 * inside ReaderHttpRequest.httpExecute, which returns a RequestResult. The methods share only that
 * service instance and need no particular call order.
 */
package com.tormelin.ereader.repository

import app.api.CommentApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.CommentListPage
import com.tormelin.ereader.model.CommentReplyListPage
import com.tormelin.ereader.model.CommitSubCommentResultPage

class CommentRepository : BaseRepository() {

    /**
     * 评论接口
     */
    private val mCommentApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The service is created once on first use; SYNCHRONIZED makes concurrent first calls from
        // coroutines share one instance.
        CDHttpRequest.getApiService(CommentApi::class.java)
    }

    /**
     * 获取回复消息列表
     *
     * @param bookId 书籍的id
     * @param commentId 对应的评论id
     * @param pageIndex 页面分页索引
     */
    suspend fun getCommentReplyList(
        bookId: String,
        commentId: String,
        pageIndex: Int
    ): RequestResult<CommentReplyListPage> {
        return ReaderHttpRequest.httpExecute {
            val params = HashMap<String, Any>()
            params["bookId"] = bookId
            params["commentId"] = commentId
            params["pageIndex"] = pageIndex
            // The page size is fixed at 20 here and in getBookCommentList, so callers page through
            // results only by changing pageIndex.
            params["pageSize"] = 20

            mCommentApiService.getCommentReplyList(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * Requests one page of comments for bookId, with the same fixed page size of 20 as the reply
     * list.
     */
    suspend fun getBookCommentList(
        bookId: String,
        pageIndex: Int
    ): RequestResult<CommentListPage> {
        return ReaderHttpRequest.httpExecute {
            val params = HashMap<String, Any>()
            params["bookId"] = bookId
            params["pageIndex"] = pageIndex
            params["pageSize"] = 20

            mCommentApiService.bookCommentList(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * 举报评论
     *
     * @param commentId 评论的id
     */
    suspend fun commitReport(
        commentId: String,
    ): RequestResult<*> {
        return ReaderHttpRequest.httpExecute {
            val params = HashMap<String, Any>()
            params["commentId"] = commentId
            mCommentApiService.commitReport(
                CDHttpRequest.createRequestBody(params)
            )
        }

    }

    /**
     * 回复评论
     *
     * @param content 回复的内容
     * @param commentId 所在的评论id
     * @param replyId 所回复的二级评论id（如果时直接回复评论，和commentId一致就行）
     */
    suspend fun commitCommentReply(
        commentId: String,
        replyId: String,
        toName: String,
        content: String
    ): RequestResult<CommitSubCommentResultPage> {
        return ReaderHttpRequest.httpExecute {
            val params = HashMap<String, Any>()
            params["commentId"] = commentId
            params["content"] = content
            // When replyId equals commentId, the reply goes to the comment itself, so ReplyId and
            // ToName are left out; for example, commentId "c1" with replyId "r7" adds ReplyId "r7"
            // and the given ToName.
            if (commentId != replyId) {
                params["ReplyId"] = replyId
                params["ToName"] = toName
            }
            mCommentApiService.commitCommentReply(
                CDHttpRequest.createRequestBody(params)
            )
        }

    }

    /**
     * 提交评论
     *
     * @param bookId 书籍的id
     * @param content 评论的内容
     * @param score 评论的评分
     */
    suspend fun commitBookComment(
        bookId: String, content: String, score: Float
    ): RequestResult<*> {
        return ReaderHttpRequest.httpExecute {
            val params = HashMap<String, Any>()
            params["bookId"] = bookId
            params["content"] = content
            // The score is truncated toward zero and sent as a string, so 4.5f becomes "4" and
            // 3.9f becomes "3".
            params["score"] = score.toInt().toString()
            mCommentApiService.commitBookComment(
                CDHttpRequest.createRequestBody(params)
            )
        }

    }

    companion object
}
