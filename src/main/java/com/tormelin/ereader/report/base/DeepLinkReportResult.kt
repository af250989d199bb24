/*
 * Gson fills bookId from the JSON field BookId, leaving 0 when absent.
 */
package com.tormelin.ereader.report.base

import com.google.gson.annotations.SerializedName

data class DeepLinkReportResult(
    //书籍ID
    @SerializedName("BookId")
    val bookId: Long = 0
)
