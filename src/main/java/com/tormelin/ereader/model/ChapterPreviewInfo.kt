/*
 * Collects a chapter preview's data from JSON: a few lines of text, the charge amount, URL and
 * texts, footer links, and optional shop details.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every property is non-null with a default except newShopInfo, which defaults to null. The key
 * Separator fills supportAuthorStr, and NewShopScreen fills newShopInfo.
 */
data class ChapterPreviewInfo(
    @SerializedName("FewLines")
    val previewContent: String = "",
    @SerializedName("ChargeMoney")
    val chargeMoney: Int = 0,
    @SerializedName("FootLinks")
    val footLinkList: ArrayList<ChapterPreviewFootLink> = arrayListOf(),
    @SerializedName("ChargeUrl")
    val chargeUrl: String = "",
    @SerializedName("ChargeDesc")
    val chargeDesc: String = "",
    @SerializedName("ChargeTip")
    val chargeTip: String = "",
    @SerializedName("ChargeTip2")
    val chargeTip2: String = "",
    @SerializedName("NewShopScreen")
    val newShopInfo: ChapterPreviewNewShopInfo? = null,
    @SerializedName("Separator")
    val supportAuthorStr: String = ""
)
