/*
 * One book entry from a book-list JSON response; every field defaults to empty, so keys absent
 * from the JSON leave empty values.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Counts and scores stay strings as received, and the TagList and TrackPosition keys are
 * capitalized, unlike the others.
 */
data class BookListBook(
    @SerializedName("author")
    val author: String = "",
    @SerializedName("bookId")
    val bookId: String = "",
    @SerializedName("category")
    val category: String = "",
    @SerializedName("cover")
    val coverUrl: String = "",
    @SerializedName("introduce")
    val description: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("readNum")
    val readNum: String = "",
    @SerializedName("readNumText")
    val readNumStr: String = "",
    @SerializedName("score")
    val score: String = "",
    @SerializedName("url")
    val url: String = "",
    @SerializedName("TagList")
    val tagList: ArrayList<String> = arrayListOf(),
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
)
