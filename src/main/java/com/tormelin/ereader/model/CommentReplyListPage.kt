/*
 * Bundles one comment, a page count and its replies, each defaulting to empty or 0.
 */
package com.tormelin.ereader.model

import java.util.ArrayList

data class CommentReplyListPage(
    val comment: Comment = Comment(),
    val pageCount: Int = 0,
    val replyList: ArrayList<ReplyComment> = arrayListOf()
)
