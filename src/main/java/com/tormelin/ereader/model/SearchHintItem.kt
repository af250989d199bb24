package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/** 搜索联想返回结果。 */
data class SearchHintItem(
    @SerializedName("Name")
    val name : String,
    @SerializedName("Icon")
    val icon : String,
    var hintHighlightStr : CharSequence = ""
)
