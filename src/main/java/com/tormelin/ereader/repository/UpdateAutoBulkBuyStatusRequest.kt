/*
 * Sends a book's auto bulk-buy setting, StateType 1 for on and 0 for off, and returns
 * httpExecute's result from coroutineScope.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import kotlinx.coroutines.coroutineScope

suspend fun BookRepository.updateAutoBulkBuyStatus(
    autoBuy: Boolean,
    bookId: String
) = coroutineScope {
    val stateType = if (autoBuy) 1 else 0
    val map = hashMapOf<String, Any?>()
    map["BookId"] = bookId
    map["StateType"] = stateType
    ReaderHttpRequest.httpExecute {
        updateAutoBulkBuyStatusRequest(map)
    }
}
