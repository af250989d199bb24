package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 会员开通页奖励任务
 */

data class VipsMembershipRewordTask(
    @SerializedName(value = "Title") val title: String = "",
    @SerializedName(value = "SubTitle") val subTitle: String = "",
    @SerializedName(value = "Link") val link: String = ""
)
