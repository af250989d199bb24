/*
 * Pairs a book id with its cover URL; only the URL can be reassigned.
 */
package com.tormelin.ereader.model

data class BookDetailBannerItem(
    val bookId: String = "",
    var bookCoverUrl: String = ""
)
