/*
 * Holds one ad unit entry, the element type of the UnitIds list in ChapterPreviewAdReadMode.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys stay 0 or empty.
 */
data class ChapterPreviewAdUnitItem(
    /**
     * ad对应的类型
     */
    @SerializedName(value = "AdType")
    val adType: Int = 0,

    /**广告单元ID  */
    @SerializedName(value = "UnitId")
    val unitId: String = "",

    /**最大展示次数  */
    @SerializedName(value = "MaxShowNum")
    val maxShowNum: Int = 0

)
