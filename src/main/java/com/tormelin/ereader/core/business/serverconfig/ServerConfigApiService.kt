/*
 * Retrofit service that posts a caller-built request body to the config path, resolved against the
 * client's base URL, and suspends until it returns a ServerConfig wrapped in CDHttpRespData.
 */
package com.tormelin.ereader.core.business.serverconfig

import retrofit2.http.Body
import retrofit2.http.POST

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody

interface ServerConfigApiService {
    @POST("c3/v1/config/getConfig")
    @CDResponseAnnotation
    suspend fun getServerConfig(@Body body: RequestBody): CDHttpRespData<ServerConfig>
}
