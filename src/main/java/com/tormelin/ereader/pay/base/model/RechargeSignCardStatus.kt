/*
 * Holds sign-card state from JSON: HasMonthCard feeds hasSignCard, NoMonthCardRemark feeds
 * noSignCardTip, and both dates stay raw strings.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class RechargeSignCardStatus(
    @SerializedName("HasMonthCard") val hasSignCard: Boolean = false,
    @SerializedName("ExpireDate") val expireDate: String = "",
    @SerializedName("PlusExpireDate") val plusExpireDate: String = "",
    @SerializedName("NoMonthCardRemark") val noSignCardTip: String = "",
)
