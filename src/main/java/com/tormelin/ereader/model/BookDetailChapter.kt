/*
 * Holds one chapter's ids, payment fields, text and content address; the defaults describe an
 * empty chapter that is not free.
 */
package com.tormelin.ereader.model

data class BookDetailChapter(
    val bookId: Long = 0L,
    val chapterId: Long = 0L, // 章节Id
    val currency: String = "", // 章节货币类型
    val isRecharge: Boolean = true, // true-非免费章节，false-免费章节
    val name: String = "", // 首章Name
    val original: String = "",
    val payType: String = "",
    val text: String = "", // 首章内容
    val url: String = "", // 章节内容地址
)
