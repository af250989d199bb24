/*
 * Holds one book's detail as read from JSON by Gson: descriptive text, reading position,
 * latest-chapter data, purchase settings, counts and tags. @SerializedName maps the capitalised or
 * renamed JSON keys, and all other keys must match the property names.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Keys missing from
 * the JSON then keep these values, such as isRecharge true. descExpanded is the only var, so it
 * can be flipped on a held instance while the other fields stay read-only.
 */
data class BookDetailContent(
    val bookId: String = "",//书籍ID
    val name: String = "",
    @SerializedName("cover")
    val coverUrl: String = "",
    val score: String = "",
    val author: String = "",//作者
    val source: String = "",//来源
    val category: String = "",//分类
    val wordCount: String = "",//字数
    val introduce: String = "",//简介
    val update: String = "",//更新时间
    val index: Long = 0L,//章节数量
    val chapterId: Long = 0L,//阅读章节ID
    val chapterName: String = "",//阅读章节名
    val latestChapterId: Long = 0L,//最新章节ID
    val latestChapterIndex: Int = 0,//最新章节Index
    val latestChapter: String = "",//最新章节
    val latestChapterLink: String = "",//最新章节链接
    val isRecharge: Boolean = true,//是否收费
    val payType: String = "",
    @SerializedName("IsMulti")
    val isMulti: Int = 0, //是否多章 0单章 1多章
    @SerializedName("Prompt")
    val prompt: String = "", //数量不足文案
    @SerializedName("FullPrice")
    val fullPrice: Int = 0, //全本价格
    @SerializedName("FullPriceOrign")
    val fullPriceOrigin: Int = 0, // 全本价格原价
    @SerializedName("IsFullTip")
    val isFullTip: String = "", //是否购买全本提起 0不提示 1提示
    @SerializedName("ReadNumStr")
    val readNum: String = "", //阅读量
    @SerializedName("CollectNum")
    val collectNum: Int = 0, //书架收藏数量
    @SerializedName("TagInfoList")
    val tagInfoList: ArrayList<BookDetailTagInfo> = ArrayList(),
    var descExpanded: Boolean = false,//简介展开
)
