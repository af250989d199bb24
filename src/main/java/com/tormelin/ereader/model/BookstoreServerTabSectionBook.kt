package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 书店二级Tab页 模块中的Book
 */
data class BookstoreServerTabSectionBook(
    @SerializedName("BookId")
    val bookId: String = "",

    @SerializedName("BookName")
    val bookName: String = "",

    @SerializedName("CoverImg")
    val coverUrl:String = "",

    @SerializedName("Author")
    val author:String = "",

    @SerializedName("Intro")
    val introduction:String = "",

    @SerializedName("Link")
    val link:String = "",

    @SerializedName("TagList")
    val tagList:ArrayList<String> = ArrayList(),

    @SerializedName("ReadNumStr")
    val readNumStr:String = "",

    @SerializedName("Tip")
    val tip:String = "",

    @SerializedName("TrackPosition")
    val cdTrackPosition:String = ""
)
