/*
 * Sends a whole-book purchase for one book ID through the repository's book API and returns the
 * outcome as a RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.model.BuyFullBookResult

/**
 * Request for buying the whole book (book/fullBuy).
 *
 * @param bookId Book ID
 */
internal class ChapterInfoRequest(
    private val repository: ReaderRepository,
    private val bookId: String
) {
    suspend fun execute(): RequestResult<BuyFullBookResult> {
        val map: HashMap<String, Any> = HashMap()
        // BookId is the only key in the body, which CDHttpRequest.createRequestBody builds from
        // this map.
        map["BookId"] = bookId
        return httpExecute {
            repository.bookApi.fullBuy(CDHttpRequest.createRequestBody(map))
        }
    }
}
