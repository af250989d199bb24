/*
 * Wraps one page of coupons from the JSON "Items" array together with the "MaxId" value.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CouponPage(
    @SerializedName("Items")
    val itemList: ArrayList<CouponItem> = arrayListOf(),
    @SerializedName("MaxId")
    val maxId: Long = 0,
)
