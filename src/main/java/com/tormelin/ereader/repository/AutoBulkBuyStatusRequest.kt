/*
 * Sends the caller's parameter map as the request body of the book API's auto bulk-buy status
 * call.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

/**
 * 修改自动批量订阅状态
 */
internal suspend fun BookRepository.updateAutoBulkBuyStatusRequest(businessParamMap: HashMap<String, Any?>): CDHttpRespData<*> {
    // The raw CDHttpRespData is returned directly rather than wrapped in a RequestResult.
    return mBookApiService.setAutoBulkBuyStatus(
        CDHttpRequest.createRequestBody(
            businessParamMap
        )
    )
}
