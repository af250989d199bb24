/*
 * Declares a Retrofit service whose suspend calls take the full URL at call time. get and
 * form-encoded post return the body as a string inside CDHttpRespData, while download returns the
 * raw OkHttp response.
 */
package com.tormelin.ereader.core.business.http

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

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
    @GET
    @CDResponseAnnotation(responseObjectToString = true)
    suspend fun get(@Url url: String): CDHttpRespData<String>


    /**
     * 通用的 POST 方法
     */
    @FormUrlEncoded
    @POST
    @CDResponseAnnotation(responseObjectToString = true)
    suspend fun post(@Url url: String, @FieldMap params: Map<String, Any?>): CDHttpRespData<String>

    /**
     * Streaming leaves the body unbuffered, so the caller must read and close the ResponseBody
     * itself.
     */
    @Streaming
    @GET
    suspend fun download(@Url url: String): Response<ResponseBody>

}
