package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * 下单返回
 *
 */
data class PayCreateOrderResult(
    @SerializedName("UserID")
    val userId: Long = 0L,

    @SerializedName("ExecType")
    val execType: Int = 0,

    @SerializedName("JumpUrl")
    val jumpUrl: String = "",

    @SerializedName("PackageName")
    val packageName: String = "",

    @SerializedName("Parameter")
    val parameter: String = "",

    @SerializedName("Receiver")
    val receiver: String = "",

    @SerializedName("Message")
    val message: String = "",

    @SerializedName("ErrorMessage")
    val errorMessage: String = ""
)
