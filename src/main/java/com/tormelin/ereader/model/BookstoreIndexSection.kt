/*
 * Describes one section of the bookstore home page as Gson parses it; its books have the same type
 * that the refresh page returns.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BookstoreIndexSection(

    @SerializedName("ModuleTitle")
    val title: String = "",

    @SerializedName("ModuleType")
    val type: Int = TYPE_NONE,

    @SerializedName("SeeMoreText")
    val moreText: String = "",

    @SerializedName("SeeMoreLink")
    val moreLink: String = "",

    @SerializedName("BookInfoList")
    val bookList: ArrayList<BookstoreIndexSectionBook> = arrayListOf(),

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) {

    /**
     * The type defaults to TYPE_NONE (-1) when ModuleType is absent, so a missing value stays
     * distinct from each numbered type from 1 to 8.
     */
    companion object {
        const val TYPE_NONE = -1
        const val TYPE_1 = 1
        const val TYPE_2 = 2
        const val TYPE_3 = 3
        const val TYPE_4 = 4
        const val TYPE_5 = 5
        const val TYPE_6 = 6
        const val TYPE_7 = 7
        const val TYPE_8 = 8
    }
}
