/*
 * Describes one coin recharge option read from JSON by Gson, carrying display text, price, item
 * identifiers, a default flag and a selection state.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing JSON keys keep them; hwItemId and isSelected are var
 * and can be changed after parsing, and isSelected, lacking an annotation, maps by its own field
 * name.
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
    @SerializedName(value = "HWItemId")
    var hwItemId: String = "",
    @SerializedName(value = "TrackPosition")
    val cdTrackPosition: String = "",
    var isSelected: Boolean = false
)
