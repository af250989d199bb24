/*
 * Holds one book on the user's shelf, parsed by Gson, with JSON keys mapped through
 * SerializedName.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can then build the object with these defaults and overwrite only the keys present in the JSON.
 */
data class BookshelfBook(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("ChapterId")
    val chapterId: String = "",
    @SerializedName("Cover")
    val coverUrl: String = "",
    @SerializedName("Name")
    val bookName: String = "",
    @SerializedName("NewChapterNum")
    val newChapterNum: Int = 0,
    @SerializedName("IsRecom")
    val isRecommend: Boolean = false,
    @SerializedName("Type")
    val type: Int = 0,
    @SerializedName("Index")
    val index: Int = 0,
    @SerializedName("BookFullText")
    val bookFullText: String = "",
    @SerializedName("UpdateChapterName")
    val updateChapterName: String = "",
    @SerializedName("ReadNumText")
    val readNumText: String = "",
    @SerializedName("TotalChapterNum")
    val totalChapterNum: Int = 0,
    @SerializedName("AuthorName")
    val authorName: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
) : MultiItemEntity {

    /**
     * Fixed at 0 for every book, a value that none of BookshelfAdapterItem's type codes use.
     */
    override val itemType: Int
        get() = 0

}
