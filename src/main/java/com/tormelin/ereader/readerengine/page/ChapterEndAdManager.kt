/*
 * Holds one laid-out page of a chapter: the text of each line, a TxtLine with per-character
 * positions for each line, and at most one ad or pay-hint slot after the text. paginate fills the
 * two lists in step, one entry per line, with the title lines first and their number in
 * titleLineCount. Drawing and touch handling then read the lists by index, and lines below
 * titleLineCount are drawn in the title paint.
 */
package com.tormelin.ereader.readerengine.page

import com.google.android.gms.ads.nativead.NativeAd

/**
 * 一页内容
 */
class ChapterEndAdManager(val pageIndex: Int) {

    /**
     * 此页的标题
     */
    var title: String = ""

    /**
     * The chapter-end ad slot on this page (a line of its own after the text), if any.
     */
    var holder: ChapterEndAdHolder? = null

    /** The pay hint slot on this page, when the chapter is locked. */
    var payHintPage: PayHintPage? = null

    /** Whether this page carries the chapter-end ad slot. */
    val isEnabled: Boolean
        get() = holder != null

    /** The ad in the slot, once loaded. */
    val loadedAd: NativeAd?
        get() = holder?.nativeAd

    /** The slot, while its ad is still loading. */
    val pendingAd: ChapterEndAdHolder?
        get() = holder?.takeIf { it.nativeAd == null && it.isLoading }

    /**
     * How many lines at the top of the page are the chapter title.
     */
    var titleLineCount: Int = 0

    /**
     * 此页所对应文档的数据长度
     */
    var charCount: Int = 0

    // 每行的内容
    val lineStrList = arrayListOf<String>()

    // 每行的详细参数
    val txtLines = arrayListOf<TxtLine>()

    /**
     * 得到文本内容
     *
     * @return 文本内容
     */
    fun getText(): String {
        // Lines are concatenated with no separator, so the result relies on each line already
        // holding any line breaks it needs.
        val builder = StringBuilder()
        val size = lineStrList.size
        for (i in 0 until size) {
            builder.append(lineStrList[i])
        }
        return builder.toString()
    }

    /**
     * 获得指定行的内容
     *
     * @param i 行索引
     * @return 第i行的内容
     */
    fun getLine(i: Int): String {
        // Throws IndexOutOfBoundsException when i is outside 0 until getLineCount().
        return lineStrList[i]
    }

    /**
     * 加入行
     *
     * @param newLineStrList 添加行的内容
     */
    fun addLines(newLineStrList: List<String>) {
        // Appends the given lines as they are; the matching TxtLine entries must be added through
        // addTxtLines in the same order.
        lineStrList.addAll(newLineStrList)
    }

    /**
     * Kept in parallel with lineStrList, but nothing here enforces that the two lists stay the
     * same length.
     */
    fun addTxtLines(newTxtLineList: List<TxtLine>) {
        this.txtLines.addAll(newTxtLineList)
    }


    /**
     * 获得行数
     *
     * @return 行数
     */
    fun getLineCount(): Int {
        // Counts the entries of lineStrList, so the empty strings paginate adds for an ad or
        // pay-hint slot also count as lines. paginate relies on a non-zero count to know that a
        // page already has content.
        return lineStrList.size
    }
}
