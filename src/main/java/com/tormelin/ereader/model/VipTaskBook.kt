/*
 * Gson model of one book listed in a VipTaskPage, with its JSON keys mapped to Kotlin property
 * names.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson uses,
 * leaving absent keys at these values.
 */
data class VipTaskBook(
    @SerializedName("BookId")
    val bookId: Int = 0,
    @SerializedName("CoverImg")
    val coverImgUrl: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("Author")
    val author: String = "",
    @SerializedName("DetailUrl")
    val detailUrl: String = "",
    @SerializedName("CanReceive")
    val canReceive: Int = 0,
    @SerializedName("HadReceive")
    val hadReceive: Int = 0,
    @SerializedName("Introduce")
    val introduce: String = "",
    @SerializedName("ReadOnlineUrl")
    val readOnlineUrl: String = ""
)
