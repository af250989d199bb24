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

    fun getPage(anchor: Int): ChapterEndAdManager? {
        // Clamping maps any out-of-range anchor to the nearest page. For example, with 3 pages, -1
        // gives page 0 and 10 gives page 2.
        if (pages.isEmpty()) return null
        // 得到该章节的页，下标越界时取最近的一页
        return pages[max(0, min(anchor, pages.size - 1))]
    }

    /**
     * These entries are appended in parallel with pages, so each index should refer to the same
     * page.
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
    var title: String = ""
}
