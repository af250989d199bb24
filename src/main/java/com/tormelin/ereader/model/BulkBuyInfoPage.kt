/*
 * Wraps a parsed page of purchase options, where the BatchBuyTypeList array fills bulkBuyInfoList
 * with BulkBuyInfo entries.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * status is var and may be reassigned after parsing.
 */
data class BulkBuyInfoPage(
    @SerializedName("FreeMessage")
    val freeMessage: String = "",
    @SerializedName("UserCoins")
    val userCoins: Int = 0,
    @SerializedName("GiftMoney")
    val giftMoney: Int = 0,
    @SerializedName("BatchBuyTypeList")
    val bulkBuyInfoList: ArrayList<BulkBuyInfo> = ArrayList(),
    @SerializedName("Status")
    var status: Int = 0
)
