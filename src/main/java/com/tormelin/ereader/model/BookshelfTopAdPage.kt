/*
 * Pairs a list of books with one sign-in state, so a single Gson parse fills both nested models.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookshelfTopAdPage(
    @SerializedName(value = "Books") val bookList: List<BookshelfSignInBook> = mutableListOf(),
    @SerializedName(value = "SignInfo") val signInfo: BookshelfSignInSignInfo = BookshelfSignInSignInfo()
)
