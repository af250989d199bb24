package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute

/**
 * Asks for a chapter of a book; chapterCount is sent under the key "Typevalue", and the result
 * comes back untyped to the caller.
 */
internal suspend fun ReaderRepository.fetchChapter(
    bookId: String,
    chapterId: String,
    chapterCount: Int
): RequestResult<*> {
    return httpExecute {
        bookApi.getChapter(
            CDHttpRequest.createRequestBody(HashMap<String, Any>().apply {
                this["BookId"] = bookId
                this["ChapterId"] = chapterId
                this["Typevalue"] = chapterCount
            })
        )
    }
}
