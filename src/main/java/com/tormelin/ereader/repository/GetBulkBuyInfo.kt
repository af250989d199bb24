/*
 * Fetches bulk-buy info for one book and chapter. Both ids are posted as a request body to the
 * book API, and the RequestResult from httpExecute is returned unchanged.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyInfoPage

suspend fun BookRepository.getBulkBuyInfo(
    bookId: String,
    chapterId: String,
): RequestResult<BulkBuyInfoPage> {
    val params = hashMapOf<String, Any>().apply {
        put("BookId", bookId)
        put("ChapterId", chapterId)
    }
    return ReaderHttpRequest.httpExecute {
        mBookApiService.getNewBulkBuyInfo(CDHttpRequest.createRequestBody(params))
    }
}
