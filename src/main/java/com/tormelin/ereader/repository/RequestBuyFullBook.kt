/*
 * Buys a whole book. On the IO dispatcher it sends a request body holding only the book id to the
 * full-buy service call, which ReaderHttpRequest.httpExecute runs to produce the RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BuyFullBookResult

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 说明：购买全本
 */
suspend fun BookRepository.buyFullBook(bookId: String): RequestResult<BuyFullBookResult> {
    return withContext(Dispatchers.IO) {
        val params = HashMap<String, Any>()
        params["BookId"] = bookId
        ReaderHttpRequest.httpExecute {
            mBookApiService.fullBuy(CDHttpRequest.createRequestBody(params))
        }
    }
}
