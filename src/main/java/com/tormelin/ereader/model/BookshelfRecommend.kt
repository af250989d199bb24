/*
 * Gson-mapped recommendation holding a book id, a chapter id within it, and a title.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookshelfRecommend(
    @SerializedName(value = "BookId") val bookId: String = "",
    @SerializedName(value = "ChapterId") val chapterId: String = "",
    @SerializedName(value = "Title") val title: String = ""
)
