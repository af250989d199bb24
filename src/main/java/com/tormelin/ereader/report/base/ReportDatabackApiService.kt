/*
 * Declares Retrofit suspend POST calls, with POST imported as ApiPath, that send a prepared OkHttp
 * body to two data-back endpoints.
 */
package com.tormelin.ereader.report.base

import retrofit2.http.POST as ApiPath
import retrofit2.http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody

interface ReportDatabackApiService {
    /**
     * Paths are relative, resolved against the base URL of the Retrofit instance that builds this
     * interface.
     */
    @CDResponseAnnotation
    @ApiPath("c3/v1/databack/facebookDeepLink")
    suspend fun facebookDeepLink(@Body body: RequestBody): CDHttpRespData<DeepLinkReportResult>

    /**
     * 数据回传
     */
    @CDResponseAnnotation
    @ApiPath("c3/v1/databack/thirdAdChannel")
    suspend fun thirdChannel(@Body body: RequestBody): CDHttpRespData<*>
}
