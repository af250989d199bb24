package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * "FontId"    字体ID
 * "FontName"    字体名称
 * "FontImg"    大图
 * "FontImgUrl"    字体图片
 * "FontImgUrlNight"    字体图片夜间主题
 * "Price"    价格
 * "HasBuy"    是否拥有
 * "DownloadUrl"    下载地址
 */
data class Font(
        @SerializedName("FontId")
        val fontId: Int = 0,
        @SerializedName("FontName")
        val fontName: String = "",
        @SerializedName("FontImg")
        val fontImage: String = "",
        @SerializedName("FontImgUrl")
        val fontImageUrl: String = "",
        @SerializedName("FontImgUrlNight")
        val fontImageUrlNight: String = "",
        @SerializedName("Price")
        val price: Int = 0,
        @SerializedName("HasBuy")
        val hasBuy: Boolean = false,
        @SerializedName("DownloadUrl")
        val downloadUrl: String = "",
        var isDownloading: Boolean = false
)
