/*
 * Groups one response page: the sign-card and VIP card status objects, the list of offers, the
 * rules and a pay source string.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * The lists are mutable ArrayLists that default to empty, so a missing key gives an empty list
 * rather than null.
 */
data class RechargeSignCardItemListPage(
    @SerializedName("SignCard") val signCardStatus: RechargeSignCardStatus = RechargeSignCardStatus(),
    @SerializedName("VipCard") val vipCardStatus: RechargeVipCardStatus = RechargeVipCardStatus(),
    @SerializedName("ChargeItems") val itemList: ArrayList<RechargeSignCardItem> = arrayListOf(),
    @SerializedName("Rules") val ruleList: ArrayList<RechargeRule> = arrayListOf(),
    @SerializedName("PaySource") val paySource: String = "",
)
