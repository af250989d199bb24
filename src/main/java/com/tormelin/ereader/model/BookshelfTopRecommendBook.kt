/*
 * Gson model for one book recommended at the top of the bookshelf, mapping capitalized JSON keys
 * onto Kotlin properties. Every parameter has a default (empty string or false), so Kotlin gives
 * the class a no-argument constructor and any key absent from the response keeps its default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Score and ReadNumStr stay strings and are shown as sent, with no number parsing; HasCollect
 * becomes inBookshelf.
 */
data class BookshelfTopRecommendBook(
    // 书籍ID
    @SerializedName("BookId") val bookId: String = "",
    // 书籍名字
    @SerializedName("BookName") val bookName: String = "",
    // 封面地址
    @SerializedName("CoverImg") val coverImgUrl: String = "",
    // 作者
    @SerializedName("Author") val author: String = "",
    // 分类名称
    @SerializedName("CName") val categoryName: String = "",
    // 评分
    @SerializedName("Score") val score: String = "",
    // 阅读人数（带单位）
    @SerializedName(value = "ReadNumStr") val readNumStr: String = "",
    // 简介
    @SerializedName("Intro") val introduction: String = "",
    // 在线阅读地址
    @SerializedName(value = "ReadOnlineHref") val readOnlineHref: String = "",
    // 第一章在线阅读地址
    @SerializedName(value = "FirstChapterUrl") val firstChapterUrl: String = "",
    // 第一章节ID
    @SerializedName(value = "FirstChapterId") val firstChapterId: String = "",
    // 第一章节名字
    @SerializedName(value = "FirstChapterName") val firstChapterName: String = "",
    // 是否在书架
    @SerializedName(value = "HasCollect") val inBookshelf: Boolean = false,
    // 点击书籍上报时的位置参数
    @SerializedName("TrackPosition") val cdTrackPosition: String = ""
)
