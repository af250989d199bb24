package com.tormelin.ereader.pay.base.model

/**
 * What the user chose to buy: the pay-config item, the shop item and its price, plus the coupon,
 * the source of the offer and, for subscriptions, the purchase it upgrades.
 */
data class PayRequestItem(
    val payConfigId: Int,
    var itemId: String,
    val shopItemId: String,
    val orderPrice: String,
    val hwItemId: String = "",
    val couponId: String = "0",
    val paySource: String = "",
    val lastBuyItemId: String = "",
    val lastBuyToken: String = "",
    val vipUpgradeMode: Int = 0
)
