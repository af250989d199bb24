/*
 * Describes one footer advertisement parsed by Gson, where adType and adShowType are kept as raw
 * integer codes.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ReadFooterAd(
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("UnitID") val unitID: String = "",
    @SerializedName("AdType") val adType: Int = 0,
    @SerializedName("AdShowType") val adShowType: Int = 0
)
