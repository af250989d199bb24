/*
 * Describes one payment method read from JSON by Gson, including day and night icon URLs and a
 * minimum amount.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so absent JSON keys keep them; isUnspecified has no annotation and
 * maps by its field name.
 */
data class PaymentTypeInfo(
    @SerializedName(value = "ImgUrl")
    val imgUrl: String = "",
    @SerializedName(value = "Name")
    val name: String = "",
    @SerializedName(value = "PmId")
    val pmId: String = "",
    @SerializedName(value = "Code")
    val code: Int = 12,
    @SerializedName(value = "MinMoney")
    val minMoney: Double = 0.0,
    @SerializedName(value = "Tip")
    val tip: String = "",
    /**
     * 付款方式黑夜模式图标Url
     */
    @SerializedName(value = "ImgUrlBlack")
    val imgNightUrl: String = "",
    /**
     * 第三方支付链接
     */
    @SerializedName(value = "ThirdPaymentUrl")
    val thirdPaymentUrl: String = "",
    val isUnspecified: Boolean = false,
)
