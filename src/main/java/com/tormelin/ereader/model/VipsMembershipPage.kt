package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * 会员开通页
 */

data class VipsMembershipPage(
    @SerializedName(value = "VipUInfo") val vipInfo: VipsMembershipVipInfo? = null,
    @SerializedName(value = "RewardTaskVip") val vipRewordTask: VipsMembershipRewordTask? = null,
    @SerializedName(value = "IconVipTextItems") val vipBenefitsList: ArrayList<VipsMembershipBenefit> = arrayListOf(),
    @SerializedName(value = "UInfo") val svipInfo: VipsMembershipVipInfo? = null,
    @SerializedName(value = "RewardTask") val svipRewordTask: VipsMembershipRewordTask? = null,
    @SerializedName(value = "IconTextItems") val svipBenefitsList: ArrayList<VipsMembershipBenefit> = arrayListOf(),
    @SerializedName(value = "CateForm") val vipLibraryInfo: VipsMembershipVipLibraryInfo = VipsMembershipVipLibraryInfo(),
    @SerializedName(value = "Card") val recommendBookList: ArrayList<VipsMembershipRecommendBooksInfo> = arrayListOf(),
    @SerializedName(value = "ShowVipView") val showVipView: Int = 0
)
