/*
 * Shows the chapter-content load failure message through the loader's showError.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader3.R

internal fun ChapterPageLoader.showChapterContentError() {
    showError(resources.getString(R.string.load_chapter_content_error))
}
