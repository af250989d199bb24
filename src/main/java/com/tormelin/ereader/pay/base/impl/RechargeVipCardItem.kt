/*
 * Describes one VIP recharge card that Gson reads from JSON: money amounts are integers, and the
 * title and other texts are strings. Every field has a default, so a missing key gives zero or an
 * empty string.
 */
package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * Only isSelected is mutable and has no SerializedName, so it is local selection state. Gson still
 * fills it if the JSON has an isSelected key, and data class equality and copy include it.
 */
data class RechargeVipCardItem(
    @SerializedName("Id")
    val id: Int = 0,

    /** 价格 */
    @SerializedName("NeedMoney")
    val needMoney: Int = 0,

    /** 标题 */
    @SerializedName("Title")
    val title: String = "",

    /** 副标题 */
    @SerializedName("SubTitle")
    val subTitle: String = "",

    @SerializedName("ItemId")
    val itemId: String = "",

    @SerializedName("ShopItem")
    val shopItemId: String = "",

    /** 是否显示角标 */
    @SerializedName("ShowCorner")
    val showCorner: Int = 0,

    /** 赠送天数 */
    @SerializedName("FreeDays")
    val freeDays: Int = 0,

    /** 福利文本 */
    @SerializedName("ItemWelfare")
    val itemWelfare: String = "",

    /** 提示文本 */
    @SerializedName("Tip")
    val tip: String = "",

    /** 原价 */
    @SerializedName("OriginMoney")
    val originMoney: Int = 0,

    /** 是否被选中，本地数据 */
    var isSelected: Boolean = false,
)
