/*
 * Holds a server tab's book list page: the "ModuleList" sections, plus a "CurrentBookList" value
 * that is kept as a plain string rather than parsed.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BookstoreServerTabBookListPage(

    @SerializedName("ModuleList")
    val sectionList: ArrayList<BookstoreServerTabSection> = ArrayList(),

    @SerializedName("CurrentBookList")
    val currentBookList: String = "",
)
