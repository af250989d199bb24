/*
 * Gson fills one hot-search entry from JSON keys named by SerializedName; absent keys keep the
 * defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * JSON key Url lands in ndActionStr; the reader count arrives preformatted as a string.
 */
data class HotSearchBook(
        @SerializedName("Index")
        val index: Int = 0,
        @SerializedName("BookId")
        val bookId: String = "",
        @SerializedName("BookName")
        val bookName: String = "",
        @SerializedName("CoverUrl")
        val coverUrl: String = "",
        @SerializedName("ReaderNumString")
        val readerNumStr: String = "",
        @SerializedName("HotImgUrl")
        val hotImgUrl: String = "",
        @SerializedName("Url")
        val ndActionStr: String = ""
)
