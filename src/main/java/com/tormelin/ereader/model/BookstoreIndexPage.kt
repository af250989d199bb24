/*
 * Parses the bookstore home page into BookstoreIndexSection entries, and keeps "CurrentBookList"
 * as an unparsed string.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BookstoreIndexPage(

    @SerializedName("ModuleInfoList")
    val sectionList: ArrayList<BookstoreIndexSection> = arrayListOf(),

    @SerializedName("CurrentBookList")
    val currentBookListStr: String = ""
)
