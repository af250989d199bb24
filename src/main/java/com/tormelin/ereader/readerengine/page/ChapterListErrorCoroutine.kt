/*
 * Shows the chapter-list load failure message through the loader's showError.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader3.R

internal fun ChapterPageLoader.showChapterListError() {
    showError(resources.getString(R.string.load_chapter_list_error))
}
