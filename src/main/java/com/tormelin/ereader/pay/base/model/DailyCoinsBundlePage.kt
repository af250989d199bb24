/*
 * Describes one daily coins bundle page as Gson reads it from JSON: each field is filled from the
 * key named in its @SerializedName, so renaming a Kotlin property keeps the mapping, but changing
 * an annotation string breaks it.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. The lists are
 * val references to mutable ArrayList objects, so their contents can still change in place.
 */
data class DailyCoinsBundlePage(
    /**
     * 积分卡
     */
    @SerializedName("BonusCardInfo")
    val bundleCardInfo: DailyCoinsBundleCardInfo = DailyCoinsBundleCardInfo(),
    /**
     * 当前排名
     */
    @SerializedName("RaceInfo")
    val raceInfoList: ArrayList<DailyCoinsBundleRaceInfo> = arrayListOf(),
    /**
     * 每天可领取的积分包
     */
    @SerializedName("ChargeBonusList")
    val itemList: ArrayList<DailyCoinsBundleItem> = arrayListOf(),
    /**
     * 卡片底部文案
     */
    @SerializedName("FreeCoinsTip")
    val freeCoinsTip: String = "",
    /**
     * 支付方式
     */
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    /**
     * 积分卡功能展示
     */
    @SerializedName("BonusCardPowerInfo")
    val benefitList: ArrayList<DailyCoinsBundleBenefitItem> = arrayListOf(),
    /**
     * 积分排行规则说明
     */
    @SerializedName("Rules")
    val ruleList: ArrayList<DailyCoinsBundleRule> = arrayListOf(),
    /**
     * 来源/渠道
     */
    @SerializedName("PaySource")
    val paySource: String = ""
)
