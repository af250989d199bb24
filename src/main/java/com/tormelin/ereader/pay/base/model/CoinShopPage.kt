/*
 * Groups one coin-shop response, made of items, daily bundles, payment types and coupon and timing
 * fields, each bound to its JSON key.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Missing keys leave empty lists and zero or empty values, and only itemList can be replaced.
 */
data class CoinShopPage(
    @SerializedName("Items")
    var itemList: ArrayList<CoinShopItem> = arrayListOf(),
    @SerializedName("RemainingTime")
    val remainingTime: Long = 0L,
    @SerializedName("ChargeBonusList")
    val dailyCoinsBundleList: ArrayList<CoinShopDailyCoinsBundleItem> = arrayListOf(),
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("CouponNumRemark")
    val couponNumRemark: String = "",
    @SerializedName("HasCoupon")
    val hasCoupon: Boolean = false,
    @SerializedName("PaySource")
    val paySource: String = ""
)
