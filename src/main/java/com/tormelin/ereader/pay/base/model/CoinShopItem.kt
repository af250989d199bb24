/*
 * Holds one coin-shop entry parsed by Gson, with each @SerializedName binding a capitalized JSON
 * key to a Kotlin property. Every constructor parameter has a default, so Kotlin generates a
 * no-argument constructor, and keys missing from the JSON keep these defaults.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Properties declared var, such as id, itemId, shopPayType, code and the coupon fields, can be
 * reassigned after parsing, while val ones cannot. isSelected is the only property with no JSON
 * key mapping and starts as false.
 */
data class CoinShopItem(
    @SerializedName("Id")
    var id: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Detail")
    val detail: String = "",
    @SerializedName("Remark")
    val remark: String = "",
    @SerializedName("TipStr")
    val tip: String = "",
    @SerializedName("ExtStr")
    var extStr: String = "",
    @SerializedName("ShopItemId")
    val shopItemId: Int = 0,
    @SerializedName("ItemId")
    var itemId: String = "",
    @SerializedName("ShopItemType")
    val shopItemType: Int = 0,
    @SerializedName("TipColor")
    val tipColor: String = "",
    @SerializedName("Price")
    val price: Double = 0.0,
    @SerializedName("IsDfault")
    val isDefault: Boolean = false,
    @SerializedName("ShopPayType")
    var shopPayType: Int = 0,
    @SerializedName("Percentage")
    var percentage: String = "",
    @SerializedName("AllItemIdList")
    val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = arrayListOf(),
    @SerializedName("Code")
    var code: Int = 12,
    @SerializedName("CouponRemark")
    var couponRemark: String = "",
    @SerializedName("CouponId")
    var couponId: String = "0",
    @SerializedName("ExtIcon")
    var extIconUrl: String = "",
    @SerializedName("CouponExtIcon")
    var couponExtIconUrl: String = "",
    @SerializedName("CanUseCoupon")
    val canUseCoupon: Boolean = false,
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
    @SerializedName("ChargeItemTag")
    val chargeItemTag: String = "",
    var isSelected: Boolean = false
)
