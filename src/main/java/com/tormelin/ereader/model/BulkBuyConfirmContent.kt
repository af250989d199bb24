/*
 * Gson-mapped item of a bulk-purchase confirmation, used as the content field of
 * BulkBuyConfirmPage.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BulkBuyConfirmContent(
    @SerializedName("message")
    val message: String = "",

    @SerializedName("href")
    val href: String = "",

    @SerializedName("needTips")
    val needTips:Int = 0,

    @SerializedName("value")
    val value:Int = 0
)
