/*
 * Holds one page of a book's chapter list as parsed by Gson, together with pagination, whole-book
 * prices and the ad and remove-ad settings for the reading page. SerializedName maps each field to
 * its JSON key. isFull is the only mutable field; isFullBook reads it and setFullBookOwned
 * overwrites it.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use, and keys missing from the JSON keep an empty string, zero or an empty list.
 */
data class ChapterListPage (
    val normalBaseUrl: String = "",
    val vipBaseUrl: String = "",
    @SerializedName("pandanotes")
    val chapterList: ArrayList<Chapter> = ArrayList(),
    @SerializedName("pageinfo")
    val pagination: Pagination = Pagination(),
    @SerializedName("isfull")
    var isFull: String = "",
    @SerializedName("FullPrice")
    val fullPrice: Int = 0,
    @SerializedName("FullPrice_original")
    val fullPriceOriginal: Int = 0,
    @SerializedName("FooterAdList")
    val footerAdList: ArrayList<ReadFooterAd> = ArrayList(), // 章节阅读页底部广告
    @SerializedName("ShowAdEveryChapterNum")
    val showAdEveryPaidChapterNum: Int = 0, // 每隔多少章显示章末广告
    @SerializedName("ChapterEndAdList")
    val paidChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList(), // 章末广告列表
    @SerializedName("ShowAdEveryFreeChapterNum")
    val showAdEveryFreeChapterNum: Int = 0, // 免费章节每隔多少章显示章末广告
    @SerializedName("ChapterEndAdFreeList")
    val freeChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList(), // 免费章节章末广告列表
    @SerializedName("DelAd")
    val chapterEndRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo(), // 去广告-章末广告
    @SerializedName("ReadPageInsertAdInfo")
    val pageInsertAdConfig: PageInsertAdConfig = PageInsertAdConfig(), // 阅读页插屏广告
    @SerializedName("MenuDelAd")
    val menuRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo(), // 去广告-菜单广告
    @SerializedName("BannerDelAd")
    val footerRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo(), // 去广告-底部广告
    @SerializedName("ReadPageActivityInfo")
    val watchAdTaskActivityInfo: ReadPageWatchAdTaskActivityInfo = ReadPageWatchAdTaskActivityInfo(), // 阅读页看广告任务活动
) {
    // Returns true only when isFull is exactly "3"; ignoring case changes nothing for a digit, so
    // the default empty string and any other value give false.
    fun isFullBook(): Boolean {
        return isFull.equals("3", true)
    }

    // Overwrites isFull with "2", so every later isFullBook call returns false until isFull is set
    // again.
    fun setFullBookOwned() {
        isFull = "2"
    }
}
