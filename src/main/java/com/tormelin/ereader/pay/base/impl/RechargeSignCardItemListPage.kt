/*
 * Holds one recharge page response, mapped by Gson from the JSON keys in the annotations: a sign
 * card status, a VIP card status, charge items and rules.
 */
package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every parameter has a default, so a missing JSON key yields an empty object or list.
 */
data class RechargeSignCardItemListPage (
    @SerializedName("SignCard")
    val signCardStatus:SignCardStatus = SignCardStatus(),
    @SerializedName("VipCard")
    private val vipCardStatus: RechargeVipCardStatus = RechargeVipCardStatus(),
    @SerializedName("ChargeItems")
    val itemList: ArrayList<ChargeItem> = arrayListOf(),

    @SerializedName("Rules")
    val ruleList: ArrayList<SignCardRule> = arrayListOf()
)
