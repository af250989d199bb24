/*
 * Holds one book entry of a bookstore section as Gson reads it from JSON, with each property bound
 * to its capitalised JSON key through @SerializedName.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every property has a default, so a key missing from the JSON leaves an empty string or an empty
 * tag list instead of failing.
 */
data class BookstoreIndexSectionBook(
    @SerializedName("BookId")
    val bookId: String = "",

    @SerializedName("BookName")
    val bookName: String = "",

    @SerializedName("CoverImg")
    val coverUrl: String = "",

    @SerializedName("Author")
    val author: String = "",

    @SerializedName("Intro")
    val introduction: String = "",

    @SerializedName("Link")
    val link: String = "",

    @SerializedName("TagList")
    val tagList: ArrayList<String> = ArrayList(),

    @SerializedName("ReadNumStr")
    val readNumStr: String = "",

    @SerializedName("Tip")
    val tip: String = "",

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
)
