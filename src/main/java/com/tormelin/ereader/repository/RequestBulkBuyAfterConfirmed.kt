/*
 * Confirms a bulk chapter purchase. On the IO dispatcher it builds a request body from the book
 * id, chapter id and chapter count, and ReaderHttpRequest.httpExecute runs the book service call
 * and supplies the RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyResultPage

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 说明：批量购买--确认购买
 */
suspend fun BookRepository.bulkBuyAfterConfirmed(
    bookId: String,
    chapterId: String,
    chapterCount: Int
): RequestResult<BulkBuyResultPage> {
    return withContext(Dispatchers.IO) {
        val params = HashMap<String, Any>()
        params["BookId"] = bookId
        params["ChapterId"] = chapterId
        // The chapter count goes out under the key typevalue as an Int, not as a string.
        params["typevalue"] = chapterCount
        ReaderHttpRequest.httpExecute {
            mBookApiService.bulkBuyAfterConfirmed(CDHttpRequest.createRequestBody(params))
        }
    }
}
