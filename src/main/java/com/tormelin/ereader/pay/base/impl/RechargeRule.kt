package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * 描述：充值规则说明
 */
data class RechargeRule(
        @SerializedName("Title")
        val title: String = "",
        @SerializedName("Content")
        val content: String = ""
)
