/*
 * Wraps the bottom recommendation list; a missing BookList key yields an empty list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class BookshelfBottomRecommendPage(
    @SerializedName("BookList")
    val bookList: ArrayList<BookshelfBottomRecommendBook> = ArrayList()
)
