/*
 * Gson model for one recharge rule, a title with content text.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class RechargeRule(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Content")
    val content: String = ""
)
