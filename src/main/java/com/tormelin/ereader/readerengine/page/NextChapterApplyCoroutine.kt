/*
 * Stores the next chapter's index and content through setChapterContent, as applyChapterContent
 * does.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo

internal fun ChapterPageLoader.applyNextChapter(nextChapter: ReadPageChapterInfo) {
    setChapterContent(
        nextChapter.index,
        nextChapter.content
    )
}
