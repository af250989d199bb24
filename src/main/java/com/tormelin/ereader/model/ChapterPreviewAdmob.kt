package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 试读页Admob
 */
data class ChapterPreviewAdmob(

    @SerializedName(value = "AdUnitID")
    val adUnitID: String = "",
    @SerializedName(value = "AdImgUrl")
    val adImgUrl: String = "",
    @SerializedName(value = "Title")
    val title: String = "",
    @SerializedName(value = "Desc")
    val desc: String = "",
    @SerializedName(value = "Quantity")
    val quantity: Int = 0,
    @SerializedName(value = "UnitIDItems")
    val unitIDItemList: ArrayList<ChapterPreviewUnitIDItem> = ArrayList(),
    @SerializedName(value = "AdInfos")
    val adInfoList: ArrayList<ChapterPreviewAdInfo> = ArrayList()
)
