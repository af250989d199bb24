/*
 * Gson model of one VIP card offer, mapping capitalized JSON keys onto properties with empty or
 * zero defaults.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * canBuy alone defaults to true; isSelected has no SerializedName, so Gson maps it by its property
 * name, and as the only var it can be toggled in place.
 */
data class RechargeVipCardItem(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("NeedMoney")
    val needMoney: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",

    @SerializedName("ItemId")
    val itemId: String = "",
    @SerializedName("ShopItem")
    val shopItemId: String = "",
    @SerializedName("ShowCorner")
    val showCorner: Int = 0,
    @SerializedName("FreeDays")
    val freeDays: Int = 0,


    @SerializedName("ItemWelfare")
    val itemWelfare: String = "",
    @SerializedName("Tip")
    val tip: String = "",

    @SerializedName("OriginMoney")
    val originMoney: Int = 0,
    @SerializedName("IsBuyBtn")
    val canBuy: Boolean = true,
    @SerializedName("HWItemId")
    val hwItemId: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",

    var isSelected: Boolean = false
)
