package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 自动连载配置对象
 */

data class PurchaseAutoSubscription(
	// 普通点击唱读接口
	@SerializedName("ActionUrl")
	val actionUrl: String = "",

	// 关闭自动订阅接口
	@SerializedName("CloseUrl")
	val closeUrl: String = "",

	// 书籍名称
	@SerializedName("BookName")
	val bookName: String = "",

	// 简介
	@SerializedName("Introduce")
	val introduce: String = "",

	// 评分
	@SerializedName("Score")
	val score: String = "",

	// cl信息
	@SerializedName("StatInfo")
	val statInfo: String = "",

	// 阅读中 书籍cover图
	@SerializedName("BookImg")
	val bookImgUrl: String = "",

	// 点击弹窗, 订阅书籍id
	@SerializedName("BookId")
	val bookId: String = "",

	// 点击弹窗, 书籍作者名称
	@SerializedName("AuthorName")
	val authorName: String = "",
)
