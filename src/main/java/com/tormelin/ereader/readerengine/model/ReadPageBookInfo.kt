/*
 * Holds what the reader needs for one open book: its identity and URLs, ad and remove-ad settings,
 * the reading position, and a bounded cache of loaded chapters. generate fills the book and ad
 * fields. addChapters feeds the cache, the lookups and setChapterPreviewContentByChapterIndex read
 * or update it, and release empties it and drops the task view.
 */
package com.tormelin.ereader.readerengine.model

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.PageInsertAdConfig
import com.tormelin.ereader.model.ReadBookRemoveAdInfo
import com.tormelin.ereader.model.ReadFooterAd
import com.tormelin.ereader.model.ReadPageWatchAdTaskActivityInfo
import com.tormelin.ereader.readerengine.page.ReadPageWatchAdTaskInfoView
import com.tormelin.ereader3.R

class ReadPageBookInfo {

    var id = ""
    var name = ""
    var normalBaseUrl = ""
    var vipBaseUrl = ""

    var chapterCount = 0

    /**
     * 全本状态，"3" 为全本
     */
    var isFull = "0"

    var fullPrice = 0

    // 底部广告列表
    var footerAdList = arrayListOf<ReadFooterAd>()

    // 付费章节尾页广告间隔章节数，默认 -1
    var showAdEveryPaidChapterNum = -1

    // 付费章节尾页广告列表
    var paidChapterEndAdList = arrayListOf<ChapterEndAd>()

    // 免费章节尾页广告间隔章节数，默认 -1
    var showAdEveryFreeChapterNum = -1

    // 免费章节尾页广告列表
    var freeChapterEndAdList = arrayListOf<ChapterEndAd>()

    // 章节尾页去广告信息
    var chapterEndRemoveAdInfo = ReadBookRemoveAdInfo()

    // 单页插入广告信息
    var pageInsertAdConfig = PageInsertAdConfig()

    // 阅读菜单去广告信息
    var menuRemoveAdInfo = ReadBookRemoveAdInfo()

    // 底部去广告信息
    var footerRemoveAdInfo = ReadBookRemoveAdInfo()

    // 看广告任务活动信息
    var watchAdTaskActivityInfo = ReadPageWatchAdTaskActivityInfo()

    var choosePaymentIndex = 0

    /**
     * 当前阅读最后的章节位置
     */
    var currentChapterIndex = 0

    /**
     * 当前阅读最后的页面顺序位置
     */
    var currentChapterPageIndex = 0

    /**
     * 初始章节位置
     */
    var initChapterIndex = 0

    var currentFooterAdIndex = 0

    /**
     * Upper bound on readPageChapterInfoList; addChapters trims the tail back to this size after
     * inserting.
     */
    private val cacheMax = 300

    var readPageChapterInfoList = arrayListOf<ReadPageChapterInfo>()

    /**
     * 看广告任务控件
     */
    var mReadPageWatchAdTaskInfoView: ReadPageWatchAdTaskInfoView? = null

    companion object {

        /**
         * Evaluated once, when the companion object is first used, so CDApplication.CONTEXT must
         * already be set by then.
         */
        val FOOTER_AD_HEIGHT = CDApplication.CONTEXT.resources.getDimensionPixelSize(R.dimen.read_book_footer_ad_height)

        fun generate(
            id: String,
            name: String,
            normalBaseUrl: String,
            vipBaseUrl: String,
            chapterCount: Int,
            isFull: String,
            fullPrice: Int,
            footerAdList: ArrayList<ReadFooterAd>,
            showAdEveryPaidChapterNum: Int,
            paidChapterEndAdList: ArrayList<ChapterEndAd>,
            showAdEveryFreeChapterNum: Int,
            freeChapterEndAdList: ArrayList<ChapterEndAd>,
            chapterEndRemoveAdInfo: ReadBookRemoveAdInfo,
            pageInsertAdConfig: PageInsertAdConfig,
            menuRemoveAdInfo: ReadBookRemoveAdInfo,
            footerRemoveAdInfo: ReadBookRemoveAdInfo,
            watchAdTaskActivityInfo: ReadPageWatchAdTaskActivityInfo
        ): ReadPageBookInfo {
            // Only book and ad fields are set here; the reading position fields,
            // choosePaymentIndex, currentFooterAdIndex and the chapter cache keep their defaults.
            // The lists and info objects are stored by reference, so later changes through the
            // caller's references show up here.
            val readPageBookInfo = ReadPageBookInfo()
            readPageBookInfo.id = id
            readPageBookInfo.name = name
            readPageBookInfo.normalBaseUrl = normalBaseUrl
            readPageBookInfo.vipBaseUrl = vipBaseUrl
            readPageBookInfo.chapterCount = chapterCount
            readPageBookInfo.isFull = isFull
            readPageBookInfo.fullPrice = fullPrice
            readPageBookInfo.footerAdList = footerAdList
            readPageBookInfo.showAdEveryPaidChapterNum = showAdEveryPaidChapterNum
            readPageBookInfo.paidChapterEndAdList = paidChapterEndAdList
            readPageBookInfo.showAdEveryFreeChapterNum = showAdEveryFreeChapterNum
            readPageBookInfo.freeChapterEndAdList = freeChapterEndAdList
            readPageBookInfo.chapterEndRemoveAdInfo = chapterEndRemoveAdInfo
            readPageBookInfo.pageInsertAdConfig = pageInsertAdConfig
            readPageBookInfo.menuRemoveAdInfo = menuRemoveAdInfo
            readPageBookInfo.footerRemoveAdInfo = footerRemoveAdInfo
            readPageBookInfo.watchAdTaskActivityInfo = watchAdTaskActivityInfo
            return readPageBookInfo
        }
    }

    /**
     * @param chapterList 待添加的章节列表
     */
    fun addChapters(chapterList: ArrayList<ReadPageChapterInfo>) {
        if (chapterList.isEmpty()) return

        for (pChapterInfo in chapterList) {
            // A duplicate means both bookId and chapterIndex match. The check also sees chapters
            // inserted earlier in this same call, so a repeated entry in chapterList is added
            // once.
            val isExistChapter = readPageChapterInfoList.any { pReadPageChapterInfo ->
                pReadPageChapterInfo.bookId == pChapterInfo.bookId && pReadPageChapterInfo.chapterIndex == pChapterInfo.chapterIndex
            }

            // 列表中不存在该章节时头部插入
            if (!isExistChapter) {
                // Inserting each at index 0 reverses the batch: adding [c1, c2, c3] to an empty
                // list gives [c3, c2, c1], so the newest additions sit at the head and the oldest
                // at the tail.
                readPageChapterInfoList.add(0, pChapterInfo)
            }
        }

        // 数据控制在安全范围
        if (readPageChapterInfoList.size > cacheMax) {
            // Example: 295 cached plus 10 new gives 305, so 5 entries are removed from the end,
            // dropping the earliest-inserted chapters first.
            val needRemoveSize = readPageChapterInfoList.size - cacheMax
            for (index in 0 until needRemoveSize) {
                try {
                    readPageChapterInfoList.removeAt(readPageChapterInfoList.size - 1)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Matches on chapter.id alone, ignoring bookId. With several matches the one nearest the head,
     * the most recently inserted, wins. Returns null when nothing matches.
     */
    fun getChapterByChapterId(chapterId: String?): ReadPageChapterInfo? {
        return readPageChapterInfoList.firstOrNull {
            it.chapter.id == chapterId
        }
    }

    /**
     * Same head-first rule as the id lookup, again ignoring bookId.
     */
    fun getChapterByChapterIndex(chapterIndex: Int): ReadPageChapterInfo? {
        return readPageChapterInfoList.firstOrNull {
            it.chapterIndex == chapterIndex
        }
    }

    /**
     * Exceptions are swallowed so teardown never throws; the icon is cleared before the view
     * reference is dropped.
     */
    fun release() {
        try {
            readPageChapterInfoList.clear()
            mReadPageWatchAdTaskInfoView?.clearIconDrawable()
            mReadPageWatchAdTaskInfoView = null
        } catch (e: Exception) {
        }
    }

    fun setChapterPreviewContentByChapterIndex(
        chapterIndex: Int,
        previewPageData: ChapterPreviewPage
    ) {
        // Does nothing when no cached chapter has this index.
        getChapterByChapterIndex(chapterIndex)?.previewPage = previewPageData
    }


    /**
     * These checks only test list emptiness; the interval fields such as showAdEveryPaidChapterNum
     * are not consulted.
     */
    fun hasFooterAd(): Boolean {
        return footerAdList.isNotEmpty()
    }

    fun hasFreeChapterEndAd(): Boolean {
        return freeChapterEndAdList.isNotEmpty()
    }

    fun hasPaidChapterEndAd(): Boolean {
        return paidChapterEndAdList.isNotEmpty()
    }


    fun isFullBook(): Boolean {
        // Any value other than exactly "3", including the default "0", counts as not full.
        return isFull == "3"
    }
}
