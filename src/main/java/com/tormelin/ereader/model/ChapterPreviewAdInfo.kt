/*
 * Carries Gson-parsed ad settings shown with a chapter preview.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Ratio is a Float; absent keys leave zeros and empty id.
 */
data class ChapterPreviewAdInfo(
    @SerializedName("AdId")
    val adId: String = "",
    @SerializedName("AdSdkType")
    val adSdkType: Int = 0,
    @SerializedName("AdType")
    val adType: Int = 0,
    @SerializedName("Ratio")
    val ratio: Float = 0f,
)
