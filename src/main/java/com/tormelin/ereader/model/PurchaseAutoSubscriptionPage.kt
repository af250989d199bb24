package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 自动订阅Page对象
 */

data class PurchaseAutoSubscriptionPage(
	// 自动订阅列表数据对象列表
	@SerializedName("Items")
	val itemList: ArrayList<PurchaseAutoSubscription> = arrayListOf(),
)
