/*
 * Sends a request that switches automatic bulk buying on or off for one book, inside httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.httpExecute

suspend fun ReaderRepository.AutoBuyStateRequest(
    autoBuy: Boolean,
    bookId: String
) = httpExecute {

    val businessParamMap = hashMapOf<String, Any?>(
        "BookId" to bookId,
        "StateType" to if (autoBuy) 1 else 0
    )

    bookApi
        .setAutoBulkBuyStatus(CDHttpRequest.createRequestBody(businessParamMap))
}
