/*
 * Declares the Retrofit endpoints that report reading activity: the book, chapter list, reading
 * time and reading record. Each is a suspend POST with a caller-built RequestBody.
 */
package app.api

import retrofit2.http.POST as ApiPath
import retrofit2.http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody

/**
 * All four methods return CDHttpRespData<*>, so callers get only the wrapper and no typed payload.
 */
interface ReadingReportApi {
    // 上报阅读的书籍
    @ApiPath("c3/v1/databack/reportReadingBook")
    @CDResponseAnnotation
    suspend fun reportReadingBook(@Body body: RequestBody): CDHttpRespData<*>

    // 上报阅读章节列表
    @ApiPath("c3/v1/databack/reportReadingChapterList")
    @CDResponseAnnotation
    suspend fun reportReadingChapterList(@Body body: RequestBody): CDHttpRespData<*>

    @ApiPath("c3/v1/databack/reportReadingTime")
    @CDResponseAnnotation
    suspend fun reportReadingTime(@Body body: RequestBody): CDHttpRespData<*>

    // 上报阅读记录
    @ApiPath("c3/v1/databack/reportReadingRecord")
    @CDResponseAnnotation
    suspend fun reportReadingRecord(@Body body: RequestBody): CDHttpRespData<*>
}
