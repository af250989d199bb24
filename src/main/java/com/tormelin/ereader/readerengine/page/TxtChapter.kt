/*
 * Holds one chapter's paginated state: its page objects, with offset and length lists kept
 * alongside them, its raw and laid-out lines, its load status, its title, and any pay-hint or ad
 * info.
 */
package com.tormelin.ereader.readerengine.page

import kotlin.math.max
import kotlin.math.min

class TxtChapter(val chapterIndex: Int) {

    enum class Status {
        LOADING, FINISH, ERROR, EMPTY, CATEGORY_EMPTY
    }

    var loaded = false

    val pages = ArrayList<ChapterEndAdManager>()

    val pageCount: Int
        get() = pages.size

    /**
     * Example with 4 pages: anchor -3 gives page 0 and anchor 10 gives page 3.
     */
    fun getPage(anchor: Int): ChapterEndAdManager? {
        if (pages.isEmpty()) return null
        // 得到该章节的页，下标越界时取最近的一页
        return pages[max(0, min(anchor, pages.size - 1))]
    }

    /**
     * Entries are appended in call order with no link to pages, so callers must add them in the
     * same order to keep indexes aligned.
     */
    val pageOffsets = ArrayList<Int>()

    fun addPageOffset(offset: Int) {
        pageOffsets.add(offset)
    }

    val pageLengths = ArrayList<Int>()

    fun addPageLength(length: Int) {
        pageLengths.add(length)
    }

    fun addPage(page: ChapterEndAdManager) {
        pages.add(page)
    }

    // 章节加载状态
    var status: Status = Status.LOADING
    var payHintPage: PayHintPage? = null
    var title: String = ""

    var pageSize: Int = 0
    val lines = ArrayList<String>()
    val txtLines = ArrayList<TxtLine>()
    var info: ChapterEndAdHolder? = null

    /**
     * False when info is null or when either field is missing.
     */
    fun hasInfo(): Boolean {
        return info?.adView != null && info?.nativeAd != null
    }

    /**
     * Lines are joined with no separator, so breaks appear only if the stored strings contain
     * them.
     */
    fun getText(): String {
        val builder = StringBuilder()
        for (line in lines) {
            builder.append(line)
        }

        return builder.toString()
    }

    fun getLineCount(): Int {
        return lines.size
    }

    /**
     * Unlike getPage, there is no clamping, so an out-of-range position throws.
     */
    fun lineAt(position: Int): String {
        return lines[position]
    }

    fun addTxtLines(txtLines: List<TxtLine>) {
        this.txtLines.addAll(txtLines)
    }

    fun addLines(lines: List<String>) {
        this.lines.addAll(lines)
    }
}
