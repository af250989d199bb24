/*
 * Gson model of VIP purchase state: a bought flag plus an expiry date kept as an unparsed string.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class RechargeVipCardStatus(
    @SerializedName("IsBuyVip")
    val isBuyVip: Boolean = false,

    @SerializedName("ExpireDate")
    val expireDate: String = "",
)
