/*
 * Holds Gson-mapped in-text ad settings (a screen interval, a chapter placement rule and an ad
 * list) and checks all three together.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 文本内的ADX广告配置对象
 */
data class PageInsertAdConfig (
	// 间隔屏数
	@SerializedName("EveryNum")
	val everyNum: Int = 0,

	// 插页广告出现规则  1=章节头; 2=章节尾; 3=文章内
	@SerializedName("ChapterType")
	val chapterType: Int = 0,

	// 广告列表
	@SerializedName("AdmobAdList")
	val pageInsertAdList: ArrayList<PageInsertAd> = arrayListOf()
) {
	/**
	 * True only if everyNum is above zero, chapterType is 1, 2 or 3, and the list is non-empty;
	 * for example, everyNum 0 fails.
	 */
	val isValid: Boolean
		get() = everyNum > 0 && (chapterType == 1 || chapterType == 2 || chapterType == 3) && pageInsertAdList.size > 0
}
