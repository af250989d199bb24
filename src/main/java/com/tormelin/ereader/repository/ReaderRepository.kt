package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.pay.base.PayConstants

/**
 * Wraps the book API calls that the reader screen needs; the API instance is supplied by the
 * caller.
 */
class ReaderRepository(private val bookApi: ReaderApis.BookApi) {

    suspend fun rechargeConfigRequest(bookId: String, chapterId: String): RequestResult {
        val inputParam = HashMap<String, Any>().apply {
            put("BookId", bookId)
            put("ChapterId", chapterId)
            // Sends the recharge item config version with the book and chapter IDs, so the server
            // can match the config to this client.
            put("configVer", PayConstants.RECHARGE_ITEM_CONFIG_VERSION)
        }

        // The HTTP call goes through httpExecute, which returns a RequestResult.
        return httpExecute {
            bookApi.getRechargeConfig(CDHttpRequest.createRequestBody(inputParam))
        }
    }
}
