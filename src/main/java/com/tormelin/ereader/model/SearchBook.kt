package com.tormelin.ereader.model

import com.tormelin.ereader.util.GsonBooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/** 搜索结果书籍。 */
data class SearchBook(
    @SerializedName("author")
    val author :String = "",
    @SerializedName("AuthorIcon")
    val authorIcon : String = "",
    @SerializedName("bookId")
    val bookId : String = "",
    @SerializedName("BookStatusTip")
    val bookStatusTip : String = "",
    @SerializedName("cover")
    val coverUrl :String = "",
    @SerializedName("Genre")
    val category : String = "",
    @SerializedName("introduce")
    val introduce : String = "",
    @JsonAdapter(GsonBooleanTypeAdapter::class)
    @SerializedName("isFull")
    val isFull :Boolean = false,
    @SerializedName("name")
    val name :String = "",
    @SerializedName("readNum")
    val readNum :String = "",
    @SerializedName("score")
    val score  :String = "",
    @SerializedName("OtherInfo")
    val tagList :ArrayList<SearchBookTagInfo> = arrayListOf<SearchBookTagInfo>(),
    @SerializedName("TrackPosition")
    val cdTrackPosition : String = "",

    var spannedAuthorName : CharSequence = "",
    var spannedBookName : CharSequence = "",
    var spannedIntroduce : CharSequence = ""
)
