/*
 * Wraps one page of purchase records together with its paging data, both read from JSON through
 * Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * The paging key is matched exactly as "Pageinfo". Absent keys leave an empty list and a default
 * Pagination.
 */
data class PurchaseRecordPage(
    @SerializedName("Items")
    val itemList: ArrayList<PurchaseRecord> = arrayListOf(),
    @SerializedName("Pageinfo")
    val pageInfo: Pagination = Pagination(),
)
