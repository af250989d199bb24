/*
 * Passes a loaded chapter list to setChapterList; null or empty lists skip the call.
 */
package com.tormelin.ereader.readerengine.page

internal fun ChapterPageLoader.applyChapterList(chapterInfoList: ArrayList<*>?) {
    if (!chapterInfoList.isNullOrEmpty()) {
        setChapterList(chapterInfoList)
    }
}
