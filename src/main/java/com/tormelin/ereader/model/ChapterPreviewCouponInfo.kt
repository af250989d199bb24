package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 我的礼券相关预览对象介绍
 *
 * @param
 * number  我的礼券数量
 * enable  是否可用礼券使用
 * btnStr  按钮文字
 */
data class ChapterPreviewCouponInfo(
    @SerializedName("ExclusivelyGiftNum")
    val number: Int = 0,
    @SerializedName("UseExclusivelyGift")
    val enable: Boolean = false,
    @SerializedName("ExclusivelyGiftStr")
    val btnStr: String = "",
)
