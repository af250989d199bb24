package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute

/**
 * Request for getting chapter list.
 *
 * @param bookId Book ID
 * @param chapterId Chapter ID to query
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
    suspend fun execute(): RequestResult<*> {
        val map: HashMap<String, Any> = HashMap()
        map["BookId"] = bookId
        map["ChapterId"] = chapterId
        // The count goes in as an Int, so it is sent as a number rather than text.
        map["Typevalue"] = chapterCount
        return httpExecute {
            getBookApi(repository).getChapterList(CDHttpRequest.createRequestBody(map))
        }
    }
}
