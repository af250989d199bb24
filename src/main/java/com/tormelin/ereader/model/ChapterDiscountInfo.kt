/*
 * Holds one discount option that Gson parses from Pascal-case JSON keys. Every parameter has a
 * default, so Kotlin adds a no-argument constructor and absent keys keep these values. isDefault
 * and isHot are var, so they can change after parsing.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ChapterDiscountInfo(
    @SerializedName("AutoID") val autoID: String = "",
    @SerializedName("Name") val name: String = "",
    @SerializedName("Value") val value: Int = 0,
    @SerializedName("Discount") val discount: String = "",
    @SerializedName("Coin") val coin: Int = 0,
    @SerializedName("Origin_Coin") val originCoin: Int = 0,
    @SerializedName("BatchBuyStatus") val batchBuyStatus: Int = 0,
    @SerializedName("BtnTextFirstLine") val btnTextFirstLine: String = "",
    @SerializedName("BtnTextSecondText") val btnTextSecondText: String = "",
    @SerializedName("ChargeUrl") val chargeUrl: String = "",
    @SerializedName("IsDefault") var isDefault: Boolean = false,
    @SerializedName("IsHot") var isHot: Int = 0,
    @SerializedName("TrackPosition") val cdTrackPosition: String = ""
)
