/*
 * Fetches the bulk-buy info page for one chapter, returning httpExecute's RequestResult directly.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.model.BulkBuyInfoPage

internal suspend fun ReaderRepository.fetchChapterDetail(
    bookId: String,
    chapterId: String
): RequestResult<BulkBuyInfoPage> {
    return httpExecute {
        bookApi.getNewBulkBuyInfo(
            CDHttpRequest.createRequestBody(HashMap<String, Any>().apply {
                this["BookId"] = bookId
                this["ChapterId"] = chapterId
            })
        )
    }
}
