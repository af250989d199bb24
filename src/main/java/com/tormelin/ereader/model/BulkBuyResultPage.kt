/*
 * Holds four Int counts that Gson reads from DownloadCount, Money, GiftMoney and Need, each zero
 * when its key is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BulkBuyResultPage(
    @SerializedName("DownloadCount")
    val downloadCount: Int = 0,
    @SerializedName("Money")
    val money: Int = 0,
    @SerializedName("GiftMoney")
    val giftMoney: Int = 0,
    @SerializedName("Need")
    val need: Int = 0,
)
