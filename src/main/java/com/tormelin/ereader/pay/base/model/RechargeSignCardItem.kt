/*
 * Describes one recharge or card offer as Gson parses it, mapping each JSON key named in
 * @SerializedName onto a Kotlin property whose name may differ, such as NeedMoney to money or
 * BookMoney to coin.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the JVM class gets a no-argument constructor and Gson leaves
 * absent keys at these values; isSelected has no annotation, so it maps by its own name, and it is
 * the only var.
 */
data class RechargeSignCardItem(
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("NeedMoney") val money: Int = 0,
    @SerializedName("Title") val title: String = "",
    @SerializedName("SubTitle") val subTitle: String = "",
    @SerializedName("Tip") val tip: String = "",
    @SerializedName("ItemId") val itemId: String = "",
    @SerializedName("ShopItem") val shopItemId: String = "",
    @SerializedName("ShowCorner") val showCorner: Int = 0,
    @SerializedName("CardType") val cardType: Int = 0,
    @SerializedName("BookMoney") val coin: Int = 0,
    @SerializedName("GiftMoney") val giftMoney: Int = 0,
    @SerializedName("HWItemId") val hwItemId: String = "",
    @SerializedName("TrackPosition") val cdTrackPosition: String = "",

    var isSelected: Boolean = false,
)
