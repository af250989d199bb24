/*
 * Fetches confirmation details for a bulk chapter purchase, with the call wrapped in httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.httpExecute

suspend fun ReaderRepository.ChapterTypeRequest(
    bookId: String,
    chapterId: String,
    chapterCount: String
) = httpExecute {

    val businessParamMap = hashMapOf<String, Any?>(
        "BookId" to bookId,
        "ChapterId" to chapterId,
        "typevalue" to chapterCount
    )

    bookApi
        .getBulkBuyConfirmInfo(CDHttpRequest.createRequestBody(businessParamMap))
}
