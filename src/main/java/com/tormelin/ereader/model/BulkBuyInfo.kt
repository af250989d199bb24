/*
 * Holds one bulk-purchase option that Gson parses, with each property bound to its JSON key by
 * @SerializedName. TrackPosition fills cdTrackPosition. Only value, isDefault and isHot are var,
 * so only they can change after parsing.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON leave empty strings, zero or false.
 */
data class BulkBuyInfo(
    @SerializedName("AutoID")
    val autoId: String = "",
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("Value")
    var value: Int = 0,
    @SerializedName("Discount")
    val discount: String = "",
    @SerializedName("Coin")
    val coin: Int = 0,
    @SerializedName("Origin_Coin")
    val originCoin: Int = 0,
    @SerializedName("BatchBuyStatus")
    val batchBuyStatus: Int = 0,
    @SerializedName("BtnTextFirstLine")
    val btnTextFirstLine: String = "",
    @SerializedName("BtnTextSecondText")
    val btnTextSecondText: String = "",
    @SerializedName("ChargeUrl")
    val chargeUrl: String = "",
    @SerializedName("IsDefault")
    var isDefault: Boolean = false,
    @SerializedName("IsHot")
    var isHot: Int = 0,
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
)
