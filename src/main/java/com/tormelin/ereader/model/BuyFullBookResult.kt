/*
 * Holds three URL strings and three Int amounts parsed by Gson. These JSON keys are lowercase, and
 * imgUrl is read into imageUrl.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BuyFullBookResult(
    @SerializedName("downloadUrl")
    val downloadUrl: String = "",
    @SerializedName("imgUrl")
    val imageUrl: String = "",
    @SerializedName("linkUrl")
    val linkUrl: String = "",
    @SerializedName("money")
    val money: Int = 0,
    @SerializedName("giftMoney")
    val giftMoney: Int = 0,
    @SerializedName("need")
    val need: Int = 0
)
