/*
 * Gson wrapper deciding whether the bookshelf ad-watching task is shown.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * needShow defaults to false, with a default task beside it.
 */
data class BookshelfWatchAdTaskPage(
    // 是否显示
    @SerializedName("ShowVideo") val needShow: Boolean = false,
    // 看广告任务
    @SerializedName("VideoTaskInfo") val watchAdTaskInfo: BookshelfWatchAdTaskInfo = BookshelfWatchAdTaskInfo()
)
