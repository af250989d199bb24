package com.tormelin.ereader.core.business.http

import com.tormelin.component.httpbiz.CDHttpRespData

/**
 * 平台服务后端接口通用执行 (the repositories' top-level form of ReaderHttpRequest.httpExecute).
 */
suspend fun <S> httpExecute(requestApiCall: (suspend () -> CDHttpRespData<out S>?)): RequestResult<out S> =
    ReaderHttpRequest.httpExecute(requestApiCall)
