/*
 * Gson model for a recharge detainment offer that pairs two optional ticket entries with a ticket
 * id, expiry text, a seconds count and display strings.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class RechargeDetainmentInfo(
    @SerializedName("Type")
    val type: Int = 0,
    @SerializedName("Seconds")
    val seconds: Long = 0,
    @SerializedName("LeftTicketReturn")
    val leftTicket: RechargeDetainmentTicket? = null,
    @SerializedName("RightTicketReturn")
    val rightTicket: RechargeDetainmentTicket? = null,
    @SerializedName("TicketId")
    val ticketId: Long = 0,
    @SerializedName("TicketExpireTime")
    val ticketExpireTime: String = "",
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Remark")
    val remark: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("PaySource")
    val paySource: String = ""
)
