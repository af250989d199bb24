/*
 * Gson model of a chapter preview reply: the reader's coin and gift balances, the amount needed,
 * whether it is affordable, discount options, coupon data and an optional ad.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Defaults give zeros, empty strings and empty objects for absent keys, and previewAd alone can be
 * null. autoBulkBuyStatus and isNewbieStatus are var and can change after parsing. isNewbieStatus
 * has no SerializedName, so Gson matches it by its field name.
 */
data class ChapterPreviewPage(
    @SerializedName("Money") val money: Int = 0,
    @SerializedName("GiftMoney") val giftMoney: Int = 0,
    @SerializedName("Need") val need: Int = 0,
    @SerializedName("IsMoneyEnough") val isMoneyEnough: Boolean = false,
    @SerializedName("DownloadUrl") val downloadUrl: String = "",
    @SerializedName("Type") val type: Int = 0,
    @SerializedName("ForAmountNotEnough") val previewInfo: ChapterPreviewInfo = ChapterPreviewInfo(),
    @SerializedName("Message") val message: String = "",
    @SerializedName("PandaMulityWMLInfoList") val discountInfoList: ArrayList<ChapterDiscountInfo> = arrayListOf(),
    @SerializedName("Status") var autoBulkBuyStatus: Int = 0,
    @SerializedName("SpeedDescription") val sneakPreviewDesc: String = "",
    @SerializedName("SpeedDetailedDescription") val sneakPreviewDetailDesc: String = "",
    @SerializedName("LockType") val lockType: Int = 0,
    @SerializedName("ChapterExclusivelyGiftResponse") val chapterCouponInfo: ChapterPreviewCouponInfo = ChapterPreviewCouponInfo(),
    /*admob广告信息*/
    @SerializedName("AdmobAdNew") val previewAd: ChapterPreviewAd? = null,
    /*新手状态*/
    var isNewbieStatus: Boolean = false
)
