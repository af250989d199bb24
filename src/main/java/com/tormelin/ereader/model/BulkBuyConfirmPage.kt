package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 打包购买：确认页面
 */
data class BulkBuyConfirmPage(
    @SerializedName("item")
    val content: BulkBuyConfirmContent = BulkBuyConfirmContent(),

    @SerializedName("Money")
    val money:Int = 0,

    @SerializedName("GiftMoney")
    val giftMoney:Int = 0,

    @SerializedName("Need")
    val need:Int = 0
)
