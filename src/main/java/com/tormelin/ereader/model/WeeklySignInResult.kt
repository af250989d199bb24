/*
 * Holds the weekly sign-in outcome that Gson fills from the JSON keys named in the annotations. It
 * carries a sign flag, a message, and gift, money and JiFen amounts in three groups: base,
 * sign-card and Ext.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also makes a no-argument constructor, which keeps these
 * defaults for keys missing from the JSON.
 */
data class WeeklySignInResult constructor(
    @SerializedName("IsSign")
    val isSign: Boolean = false,
    @SerializedName("GainGift")
    val gainGift: Int = 0,
    @SerializedName("GainMoney")
    val gainMoney: Int = 0,
    @SerializedName("GainJiFen")
    val gainJiFen: Int = 0,
    @SerializedName("SignCardGainGift")
    val signCardGainGift: Int = 0,
    @SerializedName("SignCardGainMoney")
    val signCardGainMoney: Int = 0,
    @SerializedName("SignCardGainJiFen")
    val signCardGainJiFen: Int = 0,
    @SerializedName("ExtGainGift")
    val ExtGainGift: Int = 0,
    @SerializedName("ExtGainMoney")
    val ExtGainMoney: Int = 0,
    @SerializedName("ExtGainJiFen")
    val ExtGainJiFen: Int = 0,
    @SerializedName("Msg")
    val msg: String = "",
)
