/*
 * Gson-mapped flags for which VIP purchase buttons apply; each stays false when its JSON key is
 * absent.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class RechargeVipBtnInfo(
    @SerializedName("VipIsBuy")
    val canBuyVip: Boolean = false,
    @SerializedName("SvipIsBuy")
    val canBuySvip: Boolean = false,
    @SerializedName("upgradeToSvipIsBuy")
    val canBuyUpgradeToSvip: Boolean = false
)
