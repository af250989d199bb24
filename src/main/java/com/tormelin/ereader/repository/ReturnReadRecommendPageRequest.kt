/*
 * Fetches the return-read recommendation page for a book and chapter by sending both ids in the
 * request body. The API call is wrapped in ReaderHttpRequest.httpExecute to get a RequestResult of
 * ReturnReadRecommendPage.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReturnReadRecommendPage

/**
 * 回看推荐列表
 */
internal suspend fun BookRepository.fetchReturnReadRecommendPage(bookId: String, chapterId: String): RequestResult<ReturnReadRecommendPage> {
    // Both ids are sent as given, with no check for blank values here.
    val businessParamMap = hashMapOf<String, Any?>(
        "BookId" to bookId,
        "ChapterId" to chapterId
    )

    return ReaderHttpRequest.httpExecute {
        mBookApiService.getReturnRecommend(
            CDHttpRequest.createRequestBody(
                businessParamMap
            )
        )
    }
}
