package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/** 搜索结果标签。 */
data class SearchBookTagInfo(
    @SerializedName("Icon")
    val iconUrl : String = "",
    @SerializedName("Name")
    val name : String = "",

    var spannedName : CharSequence = ""
)
