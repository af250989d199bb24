/*
 * Holds one recharge entry read from JSON, with Gson matching each annotated property to its
 * capitalized key; price and itemId stay strings rather than numbers.
 */
package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also emits a no-argument constructor; isSelected has no
 * key annotation and is the only var, so callers can change it after parsing.
 */
data class RechargeCoinItem(
    @SerializedName(value = "Id")
    val id: Int = 0,
    @SerializedName(value = "Title")
    val title: String = "",
    @SerializedName(value = "Detail")
    val detail: String = "",
    @SerializedName(value = "Remark")
    val remark: String = "",
    @SerializedName(value = "TipStr")
    val tip: String = "",
    @SerializedName(value = "ExtStr")
    val extStr: String = "",
    @SerializedName(value = "ShopItemId")
    val shopItemId: Int = 0,
    @SerializedName(value = "ItemId")
    val itemId: String = "",
    @SerializedName(value = "ShopItemType")
    val shopItemType: Int = 0,
    @SerializedName(value = "TipColor")
    val tipColor: String = "",
    @SerializedName(value = "Price")
    val price: String = "",
    @SerializedName(value = "IsDfault")
    val isDefault: Boolean = false,
    @SerializedName(value = "ShopPayType")
    val shopPayType: Int = 0,
    var isSelected: Boolean = false
)
