package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * Vip 升级SVIP信息
 */
data class RechargeVipUpgradeToSvipInfo(
    @SerializedName("VipUpgradeMonth")
    val vipUpgradeMonth: Int = 0,//赠送月份
    @SerializedName("VipEndTime")
    val vipEndTime: String = "",//vip到期时间
    @SerializedName("SvipEndTime")
    val svipEndTime: String = "",//svip到期时间
    @SerializedName("VipEndDay")
    val vipEndDay: Int = 0,//vip剩余天数
    @SerializedName("SvipEndDay")
    val svipEndDay: Int = 0,//svip剩余天数
    @SerializedName("SvipWebUrl")
    val svipWebUrl: String = "",//查看推荐书籍
)
