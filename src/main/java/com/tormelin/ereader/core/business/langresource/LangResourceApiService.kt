/*
 * Declares Retrofit suspend POST calls that fetch the language list and a language's resource
 * details. Callers build the RequestBody, and each reply comes back wrapped in CDHttpRespData.
 */
package com.tormelin.ereader.core.business.langresource

import retrofit2.http.Body
import retrofit2.http.POST

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody

interface LangResourceApiService {

    @CDResponseAnnotation
    @POST("c3/v1/config/getLangList")
    suspend fun getLangList(@Body body: RequestBody) : CDHttpRespData<LangListPage>

    @CDResponseAnnotation
    @POST("c3/v1/config/getLangResource")
    suspend fun getLangResource(@Body body: RequestBody) : CDHttpRespData<LangResourceStatus>
}
