package com.tormelin.ereader.core.business.http

import httpapi.ApiPath
import httpapi.CookieReportTask
import httpapi.ReadBookControl
import httpapi.Renderer
import httpapi.Streaming
import httpapi.Url

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * 通用的 api service
 *
 */
interface CDCommonApiService {

    /**
     * 通用的GET方法
     */
    @Renderer
    @CDResponseAnnotation(responseObjectToString = true)
    suspend fun get(@Url url: String): CDHttpRespData<String>


    /**
     * 通用的 POST 方法
     */
    @ReadBookControl
    @ApiPath
    @CDResponseAnnotation(responseObjectToString = true)
    suspend fun post(@Url url: String, @CookieReportTask params: Map<String, Any?>): CDHttpRespData<String>

    /**
     * Streaming keeps the body unbuffered, so the caller must read and close the ResponseBody
     * itself.
     */
    @Streaming
    @Renderer
    suspend fun download(@Url url: String): Response<ResponseBody>

}
