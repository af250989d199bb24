/*
 * Carries a user's nickname, avatar and membership end dates, read by Gson from JSON keys renamed
 * onto Kotlin properties.
 */
package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * All properties default to false or an empty string, so building it with no arguments gives a
 * non-member with no dates.
 */
data class RechargeUserVipInfo(
    @SerializedName("Nick")
    val nickname: String = "",
    @SerializedName("HeadImg")
    val headImg: String = "",
    @SerializedName("IsVipOrSvip")
    val isVipOrSvip: Boolean = false,
    @SerializedName("VipEndDate")
    val vipEndDate: String = "",
    @SerializedName("SvipEndDate")
    val svipEndDate: String = "",
    @SerializedName("ToVipUrl")
    val toVipUrl: String = "",
    @SerializedName("NoVipRemark")
    val noVipRemark: String = ""
)
