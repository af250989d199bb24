package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 广告数据
 */

data class PopupAdPage (
	// 广告列表
	@SerializedName("PopInfoList")
	val adList: ArrayList<PopupAd> = arrayListOf()
)
