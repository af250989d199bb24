package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 广告对象
 */

data class PopupAd(
	// 广告ID
	@SerializedName("Id")
	val id: Int = 0,

	@SerializedName("ImgSrc")
	val imgUrl: String = "",

	@SerializedName("BeginTime")
	val beginTime: String = "",

	@SerializedName("EndTime")
	val endTime: String = "",

	@SerializedName("Href")
	val actionUrl: String = "",

	// 广告类型，1：首页弹窗公告，2：阅读中弹窗公告，3：阅读结束弹窗公告
	@SerializedName("Type")
	val type: Int = 0
)
