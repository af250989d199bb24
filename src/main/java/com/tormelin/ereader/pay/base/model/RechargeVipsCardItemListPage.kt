/*
 * Holds one page of recharge membership card data that Gson fills from JSON, with each response
 * key mapped onto a field through @SerializedName.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor; Gson uses it, and
 * keys missing from the response keep these empty values. Note that svipItems is read from the
 * plain "Items" key.
 */
data class RechargeVipsCardItemListPage(
    @SerializedName("Items")
    val svipItems: ArrayList<RechargeVipCardItem> = ArrayList(),
    @SerializedName("VipItems")
    val vipItems: ArrayList<RechargeVipCardItem> = ArrayList(),
    @SerializedName("VipTitle")
    val vipTitle: String = "",
    @SerializedName("SvipTitle")
    val svipTitle: String = "",
    @SerializedName("UpVipItems")
    val upgradeVipItems: ArrayList<RechargeVipCardItem> = ArrayList(),
    @SerializedName("VipUpSvipInfo")
    val vipUpgradeToSvipInfo: RechargeVipUpgradeToSvipInfo = RechargeVipUpgradeToSvipInfo(),
    @SerializedName("UserVipInfo")
    val userVipInfo: RechargeUserVipInfo = RechargeUserVipInfo(),
    @SerializedName("Rules")
    val ruleList: ArrayList<RechargeRule> = ArrayList(),
    @SerializedName("VipBtnInfo")
    val vipBtnInfo: RechargeVipBtnInfo = RechargeVipBtnInfo(),
    @SerializedName("LastBuyToken")
    val lastBuyPurchaseToken: String = "",
    @SerializedName("LastBuyItemId")
    val lastBuyItemId: String = "",
    @SerializedName("VipUpgradeMode")
    val vipUpgradeMode: Int = 0,
    @SerializedName("PaySource")
    val paySource: String = ""
)
