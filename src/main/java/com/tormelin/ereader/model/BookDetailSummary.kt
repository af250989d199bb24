package com.tormelin.ereader.model

data class BookDetailSummary(
    val book: BookDetail = BookDetail(), // 书籍详情
    var hasCollect: Boolean = false, // 是否收藏
    val commentCount: Int = 0, // 评论数量
    val vipBanner: BookDetailVipBanner? = null, // VIP Banner
)
