/*
 * Holds hot-search books that Gson reads from the tagBookList array.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class SearchHotResult(
    @SerializedName("tagBookList")
    val hotSearchBookList: ArrayList<HotSearchBook> = arrayListOf(),
)
