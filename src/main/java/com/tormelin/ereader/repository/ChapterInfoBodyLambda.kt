/*
 * Posts a caller-built parameter map to buy one chapter, with no httpExecute wrapper.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest

suspend fun ReaderRepository.ChapterInfoBodyLambda(businessParamMap: HashMap<String, Any?>) =
    bookApi.buyOneChapter(
        CDHttpRequest.createRequestBody(businessParamMap),
    )
