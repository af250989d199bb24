/*
 * Describes one book shown with the weekly sign-in, mapped from capitalised JSON keys by Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * ndActionStr is filled from the ReadOnlineHref key, not from a key of its own name.
 */
data class WeeklySignInBook(
    @SerializedName(value = "BookId")
    val bookId: String = "",
    @SerializedName(value = "BookName")
    val bookName: String = "",
    @SerializedName(value = "AuthorName")
    val authorName: String = "",
    @SerializedName(value = "ImgUrl")
    val imgUrl: String = "",
    @SerializedName(value = "Introduce")
    val introduce: String = "",
    @SerializedName(value = "ReadOnlineHref")
    val ndActionStr: String = ""
)
