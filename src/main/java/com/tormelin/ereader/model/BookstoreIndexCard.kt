/*
 * Gson-mapped bookstore card holding a list of entries, a title, a type code and settings for a
 * "more" link.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * When the JSON omits a key, Type stays 4, Data stays an empty mutable list and ShowMore stays
 * false.
 */
data class BookstoreIndexCard(
    @SerializedName(value = "Data") val data: ArrayList<BookstoreIndexCardData> = arrayListOf(),
    @SerializedName(value = "Title") val title: String = "",
    @SerializedName(value = "Type") val type: Int = 4,
    @SerializedName(value = "MoreText") val moreText: String = "",
    @SerializedName(value = "ShowMore") val showMore: Boolean = false
)
