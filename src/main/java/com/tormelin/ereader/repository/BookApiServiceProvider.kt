/*
 * Object usable as a () -> BookApi function; each call asks CDHttpRequest for the BookApi service.
 */
package com.tormelin.ereader.repository

import app.api.BookApi
import com.tormelin.component.httpbiz.CDHttpRequest

internal object BookApiServiceProvider : () -> BookApi {
    override fun invoke(): BookApi {
        return CDHttpRequest.getApiService(BookApi::class.java)
    }
}
