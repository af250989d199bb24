package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/** 搜索结果分段。 */
data class SearchBookSection(
    @SerializedName("Icon")
    val iconUrl : String = "",
    @SerializedName("Name")
    val name : String = "",
    @SerializedName("BookList")
    val bookList : ArrayList<SearchBook> = arrayListOf()
)
