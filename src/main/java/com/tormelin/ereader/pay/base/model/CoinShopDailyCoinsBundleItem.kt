package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * 金币商城（充值页、阅读页付费提示）中的每日金币礼包
 */
data class CoinShopDailyCoinsBundleItem(
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("ItemId") val itemId: String = "",
    @SerializedName("ShopItem") val shopItemId: String = "",
    @SerializedName("Price") val price: Double = 0.0,
    @SerializedName("Code") val code: Int = 0,
    @SerializedName("Type") val type: Int = 2,
    @SerializedName("AtOnceGetCoins") val coinsImmediatelyAvailable: String = "",
    @SerializedName("DailyGetCoins") val coinsDailyGet: String = "",
    @SerializedName("AllGetCoins") val coinsAllGet: String = "",
    @SerializedName("BtnTitle") val btnTitle: String = "",
    @SerializedName("AllItemIdList") val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = arrayListOf(),
    @SerializedName("TrackPosition") val cdTrackPosition: String = "",
    @SerializedName("Tip") val tip: String = "",
)
