/*
 * Describes one watch-ad task as Gson reads it from JSON through the SerializedName keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * hasWatched and hasGetReward are var, so these two status flags can change on the same object
 * after parsing; every other field is read-only.
 */
data class ReadPageWatchAdTaskItem(
    // 任务ID
    @SerializedName("Id")
    val id: Int = 0,

    // 是否完成任务
    @SerializedName("HasFinished")
    var hasWatched: Boolean = false,

    // 是否领取了奖励
    @SerializedName("HasGetReward")
    var hasGetReward: Boolean = false,

    // 任务的总目标值 (如: 10分钟观看时长, 1次观看...)
    @SerializedName("NeedValue")
    val needValue: Int = 0,

    // 任务可以获得的积分 (如: 100积分...)
    @SerializedName("GetJiFen")
    val canGetPoint: Int = 0,

    @SerializedName("TaskGainType")
    val taskGainType: Int = 1
)
