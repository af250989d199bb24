package com.tormelin.ereader.core.business.serverconfig

import http.ApiPath
import http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody

interface ServerConfigApiService {
    /**
     * The request body is sent as given and the response is unwrapped into ServerConfig by the
     * annotated response handling.
     */
    @ApiPath("c3/v1/config/getConfig")
    @CDResponseAnnotation
    suspend fun getServerConfig(@Body body: RequestBody): CDHttpRespData<ServerConfig>
}
