/*
 * Wraps one page of purchase records and its Pagination info from JSON; both default to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class PurchaseHistoryPage(
    @SerializedName("Items")
    val itemList :ArrayList<PurchaseHistory> = arrayListOf(),

    @SerializedName("Pageinfo")
    val pageInfo :Pagination=Pagination()
)
