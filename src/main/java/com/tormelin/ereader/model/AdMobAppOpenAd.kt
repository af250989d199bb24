package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 谷歌APP开屏广告
 * @param unitID 广告ID
 * @param adType 广告类型
 * @param adShowType 广告展示类型
 */
data class AdMobAppOpenAd(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("UnitID")
    val unitID: String = "",
    @SerializedName("AdType")
    val adType: Int = 0,
    @SerializedName("AdShowType")
    val adShowType: Int = 0,
)
