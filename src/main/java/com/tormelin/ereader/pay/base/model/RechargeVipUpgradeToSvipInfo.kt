/*
 * Gson model of VIP-to-SVIP upgrade details: a month count, end times as raw strings, end-day
 * counts and an SVIP web URL string, each zero or empty when missing.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class RechargeVipUpgradeToSvipInfo(
    @SerializedName("VipUpgradeMonth")
    val vipUpgradeMonth: Int = 0,
    @SerializedName("VipEndTime")
    val vipEndTime: String = "",
    @SerializedName("SvipEndTime")
    val svipEndTime: String = "",
    @SerializedName("VipEndDay")
    val vipEndDay: Int = 0,
    @SerializedName("SvipEndDay")
    val svipEndDay: Int = 0,
    @SerializedName("SvipWebUrl")
    val svipWebUrl: String = ""
)
