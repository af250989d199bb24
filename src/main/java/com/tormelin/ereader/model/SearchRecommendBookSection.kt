/*
 * Groups recommended books in one named section with an icon, read from capitalised JSON keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class SearchRecommendBookSection (
    @SerializedName("Icon")
    val iconUrl: String = "",

    @SerializedName("Name")
    val name: String = "",

    @SerializedName("BookList")
    val bookList: ArrayList<SearchRecommendBook> = arrayListOf(),
)
