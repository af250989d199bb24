/*
 * Sends the book id, chapter id and chapter count to the bulk-buy calculation call through
 * httpExecute and returns its RequestResult unchanged.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.model.CalculatedBulkBuyInfoPage

internal suspend fun ReaderRepository.fetchChapter(
    bookId: String,
    chapterId: String,
    chapterCount: Int
): RequestResult<CalculatedBulkBuyInfoPage> {
    return httpExecute {
        bookApi.calcBulkBuyInfo(
            CDHttpRequest.createRequestBody(HashMap<String, Any>().apply {
                this["BookId"] = bookId
                this["ChapterId"] = chapterId
                // The chapter count goes under the key Typevalue; the request body's key names
                // must match exactly.
                this["Typevalue"] = chapterCount
            })
        )
    }
}
