/*
 * Requests a chapter's preview page from the book API. The two ids and a recharge config version
 * are packed into one request body, and the result of ReaderHttpRequest.httpExecute is returned as
 * is, with no mapping.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.pay.base.PayConstants

suspend fun BookRepository.fetchChapterPreviewContentFromNetwork(
    bookId: String,
    chapterId: String,
): RequestResult<ChapterPreviewPage> {
    val params = hashMapOf<String, Any>().apply {
        put("BookId", bookId)
        put("ChapterId", chapterId)
        // Taken from PayConstants rather than from the caller, so every preview request sends the
        // same version.
        put("configVer", PayConstants.RECHARGE_ITEM_CONFIG_VERSION)
    }

    return ReaderHttpRequest.httpExecute {
        mBookApiService.getChapterPreviewInfo(CDHttpRequest.createRequestBody(params))
    }
}
