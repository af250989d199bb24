/*
 * Models one Gson-parsed recharge page: two tiers of membership items with their titles, upgrade
 * offers, the user's membership state, rules and button data.
 */
package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep empty values; the bare "Items"
 * key fills svipItems, not vipItems.
 */
data class RechargeVipsCardItemListPage(
    @SerializedName("Items")
    val svipItems: ArrayList<VipItem> = arrayListOf(),

    @SerializedName("VipItems")
    val vipItems: ArrayList<VipItem> = arrayListOf(),

    @SerializedName("VipTitle")
    val vipTitle: String = "",

    @SerializedName("SvipTitle")
    val svipTitle: String = "",

    @SerializedName("UpVipItems")
    val upgradeVipItems: ArrayList<VipItem> = arrayListOf(),

    @SerializedName("VipUpSvipInfo")
    val vipUpgradeToSvipInfo: RechargeVipUpgradeToSvipInfo = RechargeVipUpgradeToSvipInfo(),

    @SerializedName("UserVipInfo")
    val userVipInfo: RechargeUserVipInfo = RechargeUserVipInfo(),

    @SerializedName("Rules")
    val ruleList: ArrayList<SignCardRule> = arrayListOf(),

    @SerializedName("VipBtnInfo")
    val vipBtnInfo: RechargeVipBtnInfo = RechargeVipBtnInfo()
)
