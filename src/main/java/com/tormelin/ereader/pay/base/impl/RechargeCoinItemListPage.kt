package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * 描述：Coin充值包列表
 */
data class RechargeCoinItemListPage(
    @SerializedName("Items")
    val itemList: ArrayList<RechargeCoinItem> = arrayListOf()
)
