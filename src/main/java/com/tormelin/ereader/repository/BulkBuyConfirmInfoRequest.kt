/*
 * Puts the book id, chapter id and chapter count into a request body for the bulk-buy confirmation
 * call. It runs the call through ReaderHttpRequest.httpExecute, which gives back a RequestResult
 * of BulkBuyConfirmPage.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyConfirmPage

/**
 * app拉起自动批量订阅确认框
 */
internal suspend fun BookRepository.fetchBulkBuyConfirmInfo(
    bookId: String,
    chapterId: String,
    chapterCount: String
): RequestResult<BulkBuyConfirmPage> {
    // chapterCount is sent under the key "typevalue"; each key is sent exactly as spelled here.
    val businessParamMap = hashMapOf<String, Any?>(
        "BookId" to bookId,
        "ChapterId" to chapterId,
        "typevalue" to chapterCount,
    )

    return ReaderHttpRequest.httpExecute {
        mBookApiService.getBulkBuyConfirmInfo(
            CDHttpRequest.createRequestBody(
                businessParamMap
            )
        )
    }
}
