/*
 * Holds a read-page watch-ad task that Gson parses from JSON: its title and description, its
 * progress against progressAll, an action type with a link, its sub-items, and its reward type and
 * balances.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Only taskGainType defaults to 1, while every other number defaults to 0, every string to empty
 * and taskItemList to an empty list; ruleStr carries the text from the ReadTaskRule key.
 */
data class ReadPageWatchAdTask(
    @SerializedName("TaskId")
    val taskId: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Description")
    val description: String = "",
    @SerializedName("Progress")
    val progress: Int = 0,
    @SerializedName("ProgressAll")
    val progressAll: Int = 0,
    @SerializedName("ActionType")
    val actionType: Int = 0,
    @SerializedName("Link")
    val watchLink: String = "",
    @SerializedName("TaskItemList")
    val taskItemList: ArrayList<ReadPageWatchAdTaskItem> = arrayListOf(),
    @SerializedName("GetCount")
    val getCount: Int = 0,
    @SerializedName("TaskGainType")
    val taskGainType: Int = 1,
    @SerializedName("BalanceMoney")
    val balanceMoney: Int = 0,
    @SerializedName("BalanceGift")
    val balanceGift: Int = 0,
    @SerializedName("BalanceJiFen")
    val balancePoint: Int = 0,
    @SerializedName("ReadTaskRule")
    val ruleStr: String = "",
)
