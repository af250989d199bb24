/*
 * Gson model for the bookshelf top area, pairing a banner with the recommended books.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * With no keys present, this holds a default banner and an empty list.
 */
data class BookshelfTopRecommendPage(
    // 书架顶部Banner
    @SerializedName("BookShelfTopImg") val bookshelfTopBanner: BookshelfTopBanner = BookshelfTopBanner(),
    // 书架顶部推荐书籍
    @SerializedName("BookList") val bookList: ArrayList<BookshelfTopRecommendBook> = arrayListOf()
)
