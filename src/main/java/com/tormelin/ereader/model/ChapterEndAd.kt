/*
 * Gson model for one chapter-end ad entry; absent keys stay zero or empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ChapterEndAd(
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("UnitID") val unitID: String = "",
    @SerializedName("AdType") val adType: Int = 0,
    @SerializedName("AdShowType") val adShowType: Int = 0
)
