/*
 * Holds three flags for whether VIP, SVIP and the upgrade to SVIP can be bought, read from JSON by
 * Gson; a missing key leaves its flag false.
 */
package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

data class RechargeVipBtnInfo(
    @SerializedName("VipIsBuy")
    val canBuyVip: Boolean = false,

    @SerializedName("SvipIsBuy")
    val canBuySvip: Boolean = false,

    @SerializedName("upgradeToSvipIsBuy")
    val canBuyUpgradeToSvip: Boolean = false
)
