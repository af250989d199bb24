package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 会员开通页推荐书籍信息
 */

data class VipsMembershipRecommendBook(
    @SerializedName(value = "BookId") val bookId: Long = 0,
    @SerializedName(value = "Cover") val coverUrl: String = "",
    @SerializedName(value = "Img") val imgUrl: String = "",
    @SerializedName(value = "Name") val name: String = "",
    @SerializedName(value = "Author") val author: String = "",
    @SerializedName(value = "Introduction") val introduction: String = "",
    @SerializedName(value = "Url") val url: String = ""
)
