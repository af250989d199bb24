package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * "BookState"    书本状态
 * "BookRemark"    书本状态备注
 * "IsChangeBook"    是否可换一批
 * "Books"    书本列表
 */
data class EndBookRecommendPage(
        @SerializedName("BookState")
        val bookState: Int = 0,
        @SerializedName("IsChangeBook")
        val isChangeBook: Int = 0,
        @SerializedName("BookRemark")
        val bookRemark: String = "",
        @SerializedName("Books")
        val recommendBookList: ArrayList<EndBookRecommendBookInfo> = arrayListOf()
)
