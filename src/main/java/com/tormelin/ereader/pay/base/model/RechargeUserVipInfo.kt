/*
 * Carries the user's nickname, avatar, VIP or SVIP flag, end dates, a VIP link and a remark, all
 * mapped from JSON by Gson.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Dates and the URL stay unparsed strings, and since every default is empty or false, absent keys
 * keep those values.
 */
data class RechargeUserVipInfo(
    @SerializedName("Nick") val nickname: String = "",
    @SerializedName("HeadImg") val headImg: String = "",
    @SerializedName("IsVipOrSvip") val isVipOrSvip: Boolean = false,
    @SerializedName("VipEndDate") val vipEndDate: String = "",
    @SerializedName("SvipEndDate") val svipEndDate: String = "",
    @SerializedName("ToVipUrl") val toVipUrl: String = "",
    @SerializedName("NoVipRemark") val noVipRemark: String = "",
)
