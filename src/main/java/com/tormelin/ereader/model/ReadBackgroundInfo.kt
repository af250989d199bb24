/*
 * Carries one reading-background skin parsed from JSON and turns it into the reader engine's
 * ReadPageColorStyle. The id fills both the first argument and bgFileName as text, so id 7 gives
 * "7". Mode 1 sets the third flag, while the default mode 2 clears it.
 */
package com.tormelin.ereader.model

import android.graphics.Color
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.google.gson.annotations.SerializedName

/**读背景信息*/
data class ReadBackgroundInfo (
    @SerializedName("Id")
    val id :Int = 0,
    /**皮肤名称*/
    @SerializedName("Title")
    val name :String = "",
    /**缩略图*/
    @SerializedName("ThumbnailImg")
    val thumbnailImgUrl :String = "",
    /**背景图*/
    @SerializedName("ReadBackImg")
    val bgImgUrl :String = "",
    @SerializedName("TitleFontColor")
    val titleColor :String = "#756f69",
    @SerializedName("MainTextFontColor")
    val textColor :String = "#333333",
    @SerializedName("Mode")
    val mode :Int = 2,
    @SerializedName("IsUse")
    val isUse :Int = 0
){
    // 颜色解析失败时使用默认颜色；第 8 个参数取 ReadPageColorStyle 的默认值
    fun toReadPageColorStyle(isImageReadable: Boolean = false) = ReadPageColorStyle(
        id,
        true,
        mode == 1,
        name,
        try {
            // Color.parseColor throws on malformed colour text, so the catch falls back to the
            // field's own default.
            Color.parseColor(titleColor)
        } catch (e: Exception) {
            Color.parseColor("#756f69")
        },
        try {
            // Same fallback applies to the main text colour.
            Color.parseColor(textColor)
        } catch (e: Exception) {
            Color.parseColor("#333333")
        },
        3,
        bgFileName = id.toString(),
        thumbnailImgUrl = thumbnailImgUrl,
        bgImgUrl = bgImgUrl
    )
}
