package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.model.BulkBuyResultPage

/**
 * Request for buying chapters in bulk (book/bulkBuy).
 *
 * @param bookId Book ID
 * @param chapterId First chapter to buy
 * @param chapterCount Chapter count, sent as "Typevalue"
 */
internal class ChapterListRequest(
    private val repository: ReaderRepository,
    private val bookId: String,
    private val chapterId: String,
    private val chapterCount: Int
) {
    /**
     * Posts book ID, chapter ID and the count as "BookId", "ChapterId" and "Typevalue" in one
     * request body.
     */
    suspend fun execute(): RequestResult<BulkBuyResultPage> {
        val map: HashMap<String, Any> = HashMap()
        map["BookId"] = bookId
        map["ChapterId"] = chapterId
        // The count goes in as an Int, so it is sent as a number rather than text.
        map["Typevalue"] = chapterCount
        return httpExecute {
            repository.bookApi.bulkBuy(CDHttpRequest.createRequestBody(map))
        }
    }
}
