package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 试读页广告
 */
data class ChapterPreviewAdReadMode(

    /**多个广告id List */
    @SerializedName(value = "UnitIds")
    val unitIdList: ArrayList<ChapterPreviewAdUnitItem> = ArrayList(),
    /**广告页间距 */
    @SerializedName(value = "ShowAdPageSpace")
    val showAdPageSpace: Int = 0,
    /** 运营文案 */
    @SerializedName(value = "FootLinks")
    val footLinkList: List<ChapterPreviewFootLink> = ArrayList(),
    /** 充值项 */
    @SerializedName(value = "ChargeItem")
    val chargeItem: ChapterPreviewFootLink = ChapterPreviewFootLink(),

    /** 默认文案 */
    @SerializedName(value = "DefaultDesc")
    val defaultDesc: String = "",

    /** 默认图片 */
    @SerializedName(value = "DefaultImg")
    val defaultImg: String = "",
    /** 默认图片，夜间模式 */
    @SerializedName(value = "DefaultImgDark")
    val defaultImgDark: String = "",
    /** 默认背景图 */
    @SerializedName(value = "DefaultBg")
    val defaultBg: String = "",
    /** 默认背景图，夜间模式 */
    @SerializedName(value = "DefaultBgDark")
    val defaultBgDark: String = ""
)
