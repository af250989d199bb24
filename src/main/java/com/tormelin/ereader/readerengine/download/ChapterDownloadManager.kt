/*
 * Runs at most one repository download per chapter at a time. A set of "bookId/chapterId" keys,
 * locked on the set itself, turns away a second request for a chapter while the first is still in
 * flight.
 */
package com.tormelin.ereader.readerengine.download

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.downloadChapterFile

/**
 * Downloads chapter files (zip → extracted, encrypted text in the download folder), one download
 * per chapter at a time.
 */
object ChapterDownloadManager {

    private val downloading = HashSet<String>()

    private val repository by lazy { BookRepository() }

    fun isDownloading(bookId: String, chapterId: String): Boolean =
        synchronized(downloading) { downloading.contains("$bookId/$chapterId") }

    /** Downloads one chapter; the result holds the path of its extracted file. */
    suspend fun download(bookId: String, chapterId: String, url: String): RequestResult<String> {
        val key = "$bookId/$chapterId"
        synchronized(downloading) {
            if (!downloading.add(key)) return RequestResult.Error(IllegalStateException("already downloading $key"))
        }
        try {
            return repository.downloadChapterFile(bookId, chapterId, url)
        } finally {
            // The key is removed in finally, so a failed or cancelled download leaves the chapter
            // free to be tried again.
            synchronized(downloading) { downloading.remove(key) }
        }
    }
}
