/*
 * Gson fills this card from JSON keys that differ from the property names, such as HasGet becoming
 * hasSubscribed and NoCardTip becoming notSubscribedHint.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, and a key missing
 * from the JSON keeps its default.
 */
data class DailyCoinsBundleCardInfo(

    @SerializedName("Title")
    val title: String = "",

    @SerializedName("NoCardTip")
    val notSubscribedHint: String = "",

    @SerializedName("HasGet")
    val hasSubscribed: Boolean = false,

    @SerializedName("CoinsValue")
    val coinsValue: Int = 0,

    @SerializedName("FreeCoinsValue")
    val freeCoinsValue: Int = 0,

    @SerializedName("AvailableTime")
    val availableTime: String = ""

)
