/*
 * Holds one day of the weekly sign-in, parsed by Gson: a title, gift, money and JiFen amounts in
 * base, sign-card and Ext variants, and signed and today flags.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * The Ext amounts and hasSigned are var, so they can change after parsing; dayFlag has no
 * SerializedName, so Gson matches it only by its own name and otherwise it stays 0.
 */
data class WeeklySignInItem(
    @SerializedName(value = "Title")
    val title: String = "",
    @SerializedName(value = "GainGift")
    val gainGift: Int = 0,
    @SerializedName(value = "GainMoney")
    val gainMoney: Int = 0,
    @SerializedName(value = "GainJiFen")
    val gainJiFen: Int = 0,
    @SerializedName(value = "SignCardGainGift")
    val signCardGainGift: Int = 0,
    @SerializedName(value = "SignCardGainMoney")
    val signCardGainMoney: Int = 0,
    @SerializedName(value = "SignCardGainJiFen")
    val signCardGainJiFen: Int = 0,
    @SerializedName(value = "ExtGainGift")
    var ExtGainGift: Int = 0,
    @SerializedName(value = "ExtGainMoney")
    var ExtGainMoney: Int = 0,
    @SerializedName(value = "ExtGainJiFen")
    var ExtGainJiFen: Int = 0,
    @SerializedName(value = "HasSigned")
    var hasSigned: Boolean = false,
    @SerializedName(value = "IsToday")
    val isToday: Boolean = false,
    var dayFlag: Int = 0
)
