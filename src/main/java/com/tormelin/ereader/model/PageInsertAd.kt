package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 文本内的ADX广告配置对象
 */

data class PageInsertAd(
	// 广告ID
	@SerializedName("Id")
	val id: Int = 0,

	// 广告ADX广告ID
	@SerializedName("UnitID")
	val unitID: String = "",

	// 广告类型，1：小图、2：大图、3：1*4
	@SerializedName("AdType")
	val adType: Int = 0,

	// 广告展示类型。1：章节尾、2：章节头、3：章节内
	@SerializedName("AdShowType")
	val adShowType: Int = 0
)
