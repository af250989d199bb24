/*
 * Gson model for one detainment ticket, pairing a base title and number with an extra title and
 * number, all as Strings.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class RechargeDetainmentTicket(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("BaseNum")
    val baseNum: String = "",
    @SerializedName("ExtTitle")
    val extTitle: String = "",
    @SerializedName("ExtNum")
    val extNum: String = ""
)
