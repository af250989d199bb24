/*
 * Holds a book's detail payload: the book content from JSON key book, shelf status from
 * hasCollect, comments, and an optional VIP banner.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BookDetail(
    @SerializedName("book")
    val content: BookDetailContent = BookDetailContent(),
    @SerializedName("hasCollect")
    var hasInBookshelf: Boolean = false,
    val commentCount: Int = 0,
    val commentList: ArrayList<Comment> = ArrayList(),
    val vipBanner: BookDetailVipBanner? = null
)
