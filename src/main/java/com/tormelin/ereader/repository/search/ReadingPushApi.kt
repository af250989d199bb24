/*
 * A single Retrofit suspend POST sends a caller-built RequestBody to the novice reading push path
 * and returns a ReadingPushTask wrapped in CDHttpRespData.
 */
package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.ReadingPushTask
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ReadingPushApi {

    @CDResponseAnnotation
    @POST("c3/v1/novice/readingPush")
    suspend fun readingPush(
        @Body requestBody: RequestBody
    ): CDHttpRespData<ReadingPushTask>

}
