/*
 * Hands a loaded chapter's index and content to the loader through setChapterContent.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo

internal fun ChapterPageLoader.applyChapterContent(readPageChapterInfo: ReadPageChapterInfo) {
    setChapterContent(readPageChapterInfo.index, readPageChapterInfo.content)
}
