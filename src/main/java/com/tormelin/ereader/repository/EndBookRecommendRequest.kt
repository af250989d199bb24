/*
 * Requests the end-of-book recommendation page through mBookApiService.getChapterEndRecommend. The
 * call is wrapped in ReaderHttpRequest.httpExecute to get a RequestResult of EndBookRecommendPage.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.EndBookRecommendPage

/**
 * 看完推荐列表
 */
internal suspend fun BookRepository.fetchEndBookRecommend(bookId: String): RequestResult<EndBookRecommendPage> {
    // This key is spelled "BookID", while the confirm and return-read requests send "BookId".
    val businessParamMap = hashMapOf<String, Any?>(
        "BookID" to bookId,
    )

    return ReaderHttpRequest.httpExecute {
        mBookApiService.getChapterEndRecommend(
            CDHttpRequest.createRequestBody(
                businessParamMap
            )
        )
    }
}
