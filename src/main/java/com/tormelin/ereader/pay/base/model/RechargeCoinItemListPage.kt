/*
 * Gson model for one page of coin recharge items, keyed by capitalized JSON names.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; itemList is
 * the only mutable property.
 */
data class RechargeCoinItemListPage(
    @SerializedName("Items")
    var itemList: ArrayList<RechargeCoinItem> = ArrayList(),
    @SerializedName("RemainingTime")
    val remainingTime: Long = 0,
    @SerializedName("IsShowThirdPayment")
    val isShowThirdPayment: Boolean = false,
    @SerializedName("ThirdPaymentUrl")
    val thirdPaymentUrl: String = "",
    @SerializedName("PaySource")
    val paySource: String = ""
)
