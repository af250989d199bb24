/*
 * Holds one daily-coins bundle offer read from JSON by Gson, with each property bound to its JSON
 * key through SerializedName. It is plain data: beyond the members a data class generates it has
 * no methods, and callers only read its values.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can build the object through it, and any key missing from the JSON keeps its default, such as
 * Type becoming 2 and AllItemIdList becoming an empty list. Coin amounts arrive as strings, while
 * Price, LimitTime and the day counts are numeric.
 */
data class DailyCoinsBundleItem(
    @SerializedName("Title") val title: String = "",
    @SerializedName("ImgUrl") val imgUrl: String = "",

    @SerializedName("AtOnceGetCoins") val coinsImmediatelyAvailable: String = "",
    @SerializedName("AtOnceGetAwartCoin") val awardCoinsImmediatelyAvailable: String = "",

    @SerializedName("DailyGetCoins") val coinsDailyGet: String = "",
    @SerializedName("AllGetCoins") val coinsAllGet: String = "",
    @SerializedName("BtnName") val btnName: String = "",
    @SerializedName("ExpireTime") val expireTime: String = "",
    @SerializedName("Type") val type: Int = 2,
    @SerializedName("AllGetCoinsRemark") val coinsAllGetRemark: String = "",
    @SerializedName("ItemId") val itemId: String = "",
    @SerializedName("ShopItem") val shopItemId: String = "",
    @SerializedName("Price") val price: Double = 0.0,
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("AllItemIdList") val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = arrayListOf(),
    @SerializedName("Code") val code: Int = 0,
    @SerializedName("AtOnceGetCoinsImgUrl") val coinsImmediatelyAvailableImgUrl: String = "",
    @SerializedName("AtOnceGetAwartCoinImgUrl") val awardCoinsImmediatelyAvailableImgUrl: String = "",
    @SerializedName("DailyGetCoinsImgUrl") val coinsDailyGetImgUrl: String = "",
    @SerializedName("LeftTip") val leftCornerTip: String = "",
    @SerializedName("LimitTime") val limitTime: Long = 0L,
    @SerializedName("BtnTitleC3") val btnTitleC3: String = "",
    @SerializedName("GetNum") val getNum: Int = 0,
    @SerializedName("OpenDays") val openDays: Int = 0,
    @SerializedName("SubTitle") val subTitle: String = "",
    @SerializedName("DailyLoginFreeCoins") val dailyLoginFreeCoins: Int = 0,
    @SerializedName("DailyLoginDays") val dailyLoginDays: Int = 0,

    )
