/*
 * Holds one recommended book from the shelf's bottom recommendation list, filled by Gson from the
 * JSON keys named in each annotation.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * All fields default to empty values, so a missing key leaves an empty string or an empty tag list
 * rather than null.
 */
data class BookshelfBottomRecommendBook(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("CoverImg")
    val imgUrl: String = "",
    @SerializedName("Intro")
    val introduce: String = "",
    @SerializedName("Link")
    val link: String = "",
    @SerializedName("TagList")
    val tagList: ArrayList<String> = ArrayList(),
    @SerializedName("ReadNumStr")
    val readNumStr: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
)
