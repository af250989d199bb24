package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody

import retrofit2.http.POST
import retrofit2.http.Body

/**
 * Reporting endpoints. Every result is typed CDHttpRespData<*>, so no payload is bound to a model
 * type and callers can only read the wrapper.
 */
interface DataBackApi {

    /**
     * 上报阅读时间
     * @param body 请求参数
     * @return 上报结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/reportReadingTime")
    suspend fun reportReadingTime(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * 上报书籍阅读记录
     * @param body 请求参数
     * @return 上报结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/reportReadingBook")
    suspend fun reportReadingBook(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * 上报阅读章节列表
     * @param body 请求参数
     * @return 上报结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/reportReadingChapterList")
    suspend fun reportReadingChapterList(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * 上报阅读记录
     * @param body 请求参数
     * @return 上报结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/reportReadingRecord")
    suspend fun reportReadingRecord(@Body body: RequestBody): CDHttpRespData<*>
}
