/*
 * Maps the JSON key module onto a BookDetail, defaulting to BookDetail().
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookDetailPage(
        @SerializedName("module")
        val bookDetail: BookDetail = BookDetail()
)
