/*
 * Carries a user's month-card status, read by Gson from JSON whose key names differ from the
 * property names.
 */
package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class can be built with no arguments.
 */
data class RechargeSignCardStatus(
    @SerializedName("HasMonthCard")
    val hasSignCard: Boolean = false,
    @SerializedName("ExpireDate")
    val expireDate: String = "",
    @SerializedName("PlusExpireDate")
    val plusExpireDate: String = "",
    @SerializedName("NoMonthCardRemark")
    val noSignCardTip: String = ""
)
