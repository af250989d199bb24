/*
 * Fetches the reading push task for a chapter by turning its index into a request body and running
 * the call through httpExecute, which yields a RequestResult.
 */
package com.tormelin.ereader.repository

import app.api.AdApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadingPushTask
import kotlin.LazyThreadSafetyMode

class ReadingPushRepository : ReaderRepositoryBase() {
    /**
     * Created once on first use, with locking so concurrent callers share one instance.
     */
    private val apiService: AdApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(AdApi::class.java)
    }

    /**
     * For example, chapterIndex 0 is sent as ChapterIndex 1.
     */
    suspend fun getPushTask(chapterIndex: Int): RequestResult<ReadingPushTask> = httpExecute {
        apiService.getReadingPush(hashMapOf<String, Any>().apply {
            // ChapterIndex 从1开始
            this["ChapterIndex"] = chapterIndex + 1
        }.let { CDHttpRequest.createRequestBody(it) })
    }

}
