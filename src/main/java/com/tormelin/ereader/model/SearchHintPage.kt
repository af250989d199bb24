package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/** 搜索联想页。 */
data class SearchHintPage (
    @SerializedName("SearchData")
    val hintList : ArrayList<SearchHintItem>
)
