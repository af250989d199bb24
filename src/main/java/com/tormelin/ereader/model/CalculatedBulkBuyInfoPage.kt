/*
 * Pairs a status code with bulk-buy details parsed by Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * The list-named key maps to one BulkBuyInfo object.
 */
data class CalculatedBulkBuyInfoPage(
    @SerializedName("Status")
    val status: Int = 0,
    @SerializedName("PandaMulityCore2InfoList")
    val bulkBuyInfo: BulkBuyInfo = BulkBuyInfo(),
)
