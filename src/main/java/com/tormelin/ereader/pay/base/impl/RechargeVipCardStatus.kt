package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * Vip卡状态
 */
data class RechargeVipCardStatus(
    @SerializedName("IsBuyVip")
    val isBuyVip: Boolean = false,//是否购买vip
    @SerializedName("ExpireDate")
    val expireDate: String = "",//到期日期 如下
                            // 剩余天数	例：5
                            // 剩余小时	例：23小时  【在24小时内的状态】
                            // 剩余分钟	例：45分钟    【在1小时内的状态】
)
