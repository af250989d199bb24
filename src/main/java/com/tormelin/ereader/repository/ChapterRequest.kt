/*
 * Posts a confirmed bulk purchase of chapters for one book, with the call wrapped in httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.httpExecute

suspend fun ReaderRepository.ChapterRequest(bookId: String, chapterId: String, chapterCount: Int) =
    httpExecute {

        val businessParamMap = hashMapOf<String, Any?>(
            "BookId" to bookId,
            "ChapterId" to chapterId,
            "typevalue" to chapterCount
        )

        bookApi
            .bulkBuyAfterConfirmed(CDHttpRequest.createRequestBody(businessParamMap))
    }
