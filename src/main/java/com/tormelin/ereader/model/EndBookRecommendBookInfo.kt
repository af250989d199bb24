/*
 * Describes one recommended book parsed from JSON: its id, name, cover, introduction, reading
 * links, chapter name and tracking value, each an empty string when the key is missing.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "TrackPosition" is read into the property cdTrackPosition.
 */
data class EndBookRecommendBookInfo(
    @SerializedName("BookId") val bookId: String = "", // 书籍Id
    @SerializedName("BookName") val bookName: String = "", // 书籍名称
    @SerializedName("ImgUrl") val imgUrl: String = "", // 书籍封面
    @SerializedName("Introduce") val introduce: String = "", // 书籍简介
    @SerializedName("ReadOnlineHref") val readOnlineHref: String = "",
    @SerializedName("FirstChapterUrl") val firstChapterUrl: String = "", // 书籍阅读地址
    @SerializedName("ChapterName") val chapterName: String = "",
    @SerializedName("TrackPosition") val cdTrackPosition: String = "", // 埋点
)
