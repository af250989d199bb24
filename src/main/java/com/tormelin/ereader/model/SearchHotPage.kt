package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/** 热门搜索页。 */
data class SearchHotPage(
    @SerializedName("module")
    val resultInfo : SearchHotResult = SearchHotResult()
)
