/*
 * Refreshes the list through setChapterList; null or empty lists skip the call.
 */
package com.tormelin.ereader.readerengine.page

internal fun ChapterPageLoader.refreshChapterList(chapterInfoList: ArrayList<*>?) {
    if (!chapterInfoList.isNullOrEmpty()) {
        setChapterList(chapterInfoList)
    }
}
