/*
 * Acts as a zero-argument function that asks CDHttpRequest for the book API on each call.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest

internal object BookApiProvider : () -> ApiService.BookApi {
    override fun invoke(): ApiService.BookApi {
        return CDHttpRequest.getApiService(ApiService.BookApi::class.java)
    }
}
