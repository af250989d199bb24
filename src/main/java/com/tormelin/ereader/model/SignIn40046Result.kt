/*
 * Holds integer gift and money amounts from JSON, read through Gson: one plain gift count, plus
 * money and gift counts for both month-card key groups.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Each amount defaults to zero when its key is missing.
 */
data class SignIn40046Result(
    @SerializedName("GetGiftNum")
    val getGiftNum: Int = 0,
    @SerializedName("MonthCardGetMoney")
    val monthCardGetMoney: Int = 0,
    @SerializedName("MonthCardGetGift")
    val monthCardGetGift: Int = 0,
    @SerializedName("MonthCardExGetMoney")
    val monthCardExGetMoney: Int = 0,
    @SerializedName("MonthCardExGetGift")
    val monthCardExGetGift: Int = 0,
)
