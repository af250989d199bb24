/*
 * Declares two Retrofit suspend POST endpoints for configuration, each sending a caller-built
 * RequestBody and returning a CDHttpRespData.
 */
package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.FontResultPage

import okhttp3.RequestBody

import retrofit2.http.POST
import retrofit2.http.Body

/**
 * The getDefaultDeepLink path starts with a slash, so Retrofit resolves it from the host root and
 * ignores any path in the base URL.
 */
interface ConfigApi {

    /**
     * 获取默认深度链接信息
     */
    @CDResponseAnnotation
    @POST("/c3/v1/config/getDefaultDeepLink")
    suspend fun getDefaultDeepLink(@Body body: RequestBody): CDHttpRespData<DefaultDeepLinkInfo>

    /**
     * 获取字体列表
     * @param body 请求参数
     * @return 字体列表响应
     */
    @CDResponseAnnotation
    @POST("c3/v1/config/getFontList")
    suspend fun getFontList(@Body body: RequestBody): CDHttpRespData<FontResultPage>
}
