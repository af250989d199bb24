package com.tormelin.ereader.model

/**
 *  提交举报结果通知
 */
data class LocalReportCommentResult (
    val success: Boolean = false,
    val commentId: String = "",
    val position: Int = 0,
    var message: String = "",
)
