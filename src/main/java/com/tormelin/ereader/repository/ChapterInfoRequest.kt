package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute

/**
 * Request for getting chapter info.
 *
 * @param bookId Book ID
 */
internal class ChapterInfoRequest(
    private val repository: ReaderRepository,
    private val bookId: String
) {
    /**
     * Sends the book ID under the "BookId" key and returns whatever result httpExecute wraps
     * around the API call.
     */
    suspend fun execute(): RequestResult<*> {
        val map: HashMap<String, Any> = HashMap()
        map["BookId"] = bookId
        return httpExecute {
            getBookApi(repository).getChapterInfo(CDHttpRequest.createRequestBody(map))
        }
    }
}
