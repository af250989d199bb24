package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * 支付类型下挂载的商品信息
 */
data class PaymentCorrespondingSkuItem(
    @SerializedName(value = "Id")
    val id: Int = 0,
    @SerializedName(value = "Code")
    val code: Int = 12,
    @SerializedName(value = "ItemId")
    val itemId: String = "",
    @SerializedName(value = "ShopPayType")
    val shopPayType: Int = 0,
    @SerializedName(value = "ExtStr")
    val extStr: String = "",
    @SerializedName(value = "Percentage")
    val percentage: String = "",
    @SerializedName(value = "TipStr")
    val tip: String = "",
)
