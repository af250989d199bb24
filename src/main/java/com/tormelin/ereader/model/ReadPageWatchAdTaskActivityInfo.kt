package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model for the read-page ad task activity. Property names differ from the JSON keys, so keep
 * the SerializedName values when renaming.
 */
data class ReadPageWatchAdTaskActivityInfo(
    // 夜间模式icon
    @SerializedName("IconBlack")
    val iconNightUrl: String = "",

    // 日间模式icon
    @SerializedName("IconWhite")
    val iconDayUrl: String = "",

    // 活动信息
    @SerializedName("Info")
    val info: String = "",

    @SerializedName("Link")
    val ndActionStr: String = ""
) {
    // Gson may leave fields null despite the declared type
    val isValid: Boolean
        get() = !info.isNullOrBlank() && !ndActionStr.isNullOrBlank()
}
