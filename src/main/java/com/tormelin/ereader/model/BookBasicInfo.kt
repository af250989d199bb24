/*
 * Holds one book's basic record, filled by Gson from JSON keys named in each @SerializedName. Some
 * property names differ from their keys: CName becomes categoryName, and Updatetime, with a
 * lowercase t, becomes updateTime.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor. Gson can build the
 * object through it, which leaves an empty string or zero for any key absent from the JSON. All
 * fields are vals, so a changed record is made with copy().
 */
data class BookBasicInfo(
    @SerializedName("BookId")
    // 书籍id
    val bookId: String = "",
    @SerializedName("BookName")
    // 书籍名称
    val bookName: String = "",
    @SerializedName("AuthorName")
    // 作者名
    val authorName: String = "",
    @SerializedName("ImgUrl")
    // 图片地址
    val imgUrl: String = "",
    @SerializedName("Introduce")
    // 简介
    val introduce: String = "",
    @SerializedName("Star")
    // 评分
    val star: Int = 0,
    @SerializedName("ReaderNum")
    // 阅读人数
    val readerNum: Int = 0,
    @SerializedName("FocusNum")
    // 收藏人数
    val focusNum: Int = 0,
    @SerializedName("UpdateChapter")
    // 最新章节
    val updateChapter: String = "",
    @SerializedName("Updatetime")
    // 更新时间
    val updateTime: String = "",
    @SerializedName("ChapterNum")
    // 总章节数
    val chapterNum: Int = 0,
    @SerializedName("LastChapterId")
    // 上一章ID
    val lastChapterId: String = "",
    @SerializedName("NextChapterId")
    // 下一章ID
    val nextChapterId: String = "",
    @SerializedName("ChapterName")
    // 章节标题
    val chapterName: String = "",
    @SerializedName("CName")
    // 分类名称
    val categoryName: String = "",
    @SerializedName("Prompt")
    val prompt: String = ""
)
