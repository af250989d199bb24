/*
 * On refresh failure, shows the same chapter-list error string as the initial load.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader3.R

internal fun ChapterPageLoader.refreshChapterListError() {
    showError(resources.getString(R.string.load_chapter_list_error))
}
