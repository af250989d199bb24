package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/*
 * 书单模块
 * */

data class BookListDetail(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("itemList")
    val bookList: ArrayList<BookListBook> = arrayListOf(),
    @SerializedName("pageCount")
    val pageCount: Int = 0
)
