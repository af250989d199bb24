/*
 * Gson-mapped description of one book: id, name, cover address (read from the "Cover" key),
 * author, category, introduction and link.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-argument constructor and any key absent
 * from the JSON stays an empty string.
 */
data class BookshelfSignInBook(
    @SerializedName(value = "BookId") val bookId: String = "",
    @SerializedName(value = "BookName") val bookName: String = "",
    @SerializedName(value = "Cover") val coverUrl: String = "",
    @SerializedName(value = "AuthorName") val authorName: String = "",
    @SerializedName(value = "CategoryName") val categoryName: String = "",
    @SerializedName(value = "Introduction") val introduction: String = "",
    @SerializedName(value = "Link") val link: String = ""
)
