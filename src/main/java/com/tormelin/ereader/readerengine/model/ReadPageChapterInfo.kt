/*
 * Pairs a Chapter with its book id and index for the chapter cache; previewPage is declared in the
 * body, so data-class equals, hashCode and copy ignore it.
 */
package com.tormelin.ereader.readerengine.model

import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterPreviewPage

data class ReadPageChapterInfo(
    var bookId: String = "",
    var chapterIndex: Int = 0,
    var chapter: Chapter = Chapter()
) {

    /**
     * 章节预览页数据
     */
    var previewPage: ChapterPreviewPage? = null

    val content: Chapter get() = chapter

    val index: Int get() = chapterIndex

    fun isFree(): Boolean {
        // Free only when license is "0", ignoring case.
        return this.chapter.license.equals("0", true)
    }

}
