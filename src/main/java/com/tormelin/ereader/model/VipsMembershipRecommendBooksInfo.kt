package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * 会员开通页推荐书籍信息
 */

data class VipsMembershipRecommendBooksInfo(
    @SerializedName(value = "Type") val type: Int = 1,
    @SerializedName(value = "Title") val title: String = "",
    @SerializedName(value = "MoreText") val moreText: String = "",
    @SerializedName(value = "ShowMore") val showMore: Boolean = false,
    @SerializedName(value = "MoreUrl") val moreUrl: String = "",
    @SerializedName(value = "Data") val bookList: ArrayList<VipsMembershipRecommendBook> = arrayListOf()
)
