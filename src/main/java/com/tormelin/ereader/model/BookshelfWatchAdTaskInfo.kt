/*
 * Gson model for the bookshelf task of watching ads for points, carrying link, progress counters
 * and display strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Progress and ProgressAll are plain counts, so an instance built from defaults reads 0 of 0; the
 * point and button texts are ready-made strings, not numbers to format.
 */
data class BookshelfWatchAdTaskInfo(
    // 任务ID
    @SerializedName("TaskId") val taskId: Int = 0,
    // 看广告链接地址
    @SerializedName("Link") val watchLink: String = "",
    // 是否可以领取奖励
    @SerializedName("HasGetReward") val canReceiveBonus: Boolean = false,
    // 看完领取字符串
    @SerializedName("CanReceivePoints") val canReceiveStr: String = "",
    // 积分字符串
    @SerializedName("NotReceivePoints") val pointStr: String = "",
    // 当前看广告进度累积次数
    @SerializedName("Progress") val progress: Int = 0,
    // 需要看广告总次数
    @SerializedName("ProgressAll") val progressAll: Int = 0,
    // 看广告提示文案
    @SerializedName("BookshelfWatchAd") val watchHintStr: String = "",
    // 领取按钮文案
    @SerializedName("WatchReceiveButton") val receiveHintStr: String = "",
    // 任务标题
    @SerializedName("TaskTitle") val taskTitle: String = "",
    // 任务描述
    @SerializedName("TaskSubTitle") val taskSubTitle: String = ""
)
