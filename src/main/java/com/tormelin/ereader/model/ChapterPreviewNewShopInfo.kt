/*
 * Gson model for the shop data attached to a chapter preview: sellable coin items, daily coin
 * bundles, accepted payment types and a pay source string, each bound to its JSON key.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.pay.base.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.pay.base.model.CoinShopItem
import com.tormelin.ereader.pay.base.model.PaymentTypeInfo
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and keys missing from
 * the JSON leave empty lists and an empty string.
 */
data class ChapterPreviewNewShopInfo(
    @SerializedName("Items")
    val itemList: ArrayList<CoinShopItem> = arrayListOf(),
    @SerializedName("ChargeBonusList")
    val dailyCoinsBundleList: ArrayList<CoinShopDailyCoinsBundleItem> = arrayListOf(),
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = ""
)
