package com.tormelin.ereader.core.business.http

import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.core.business.CDId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 平台服务后端接口通用执行: StatusCode 10000 gives Success with the response object (a non-empty St
 * becomes the user session); another code gives Error(CDHttpException(code, description)), a null
 * response code -4, and any exception is returned as Error.
 */
suspend fun <S> httpExecute(requestApiCall: (suspend () -> CDHttpRespData<out S>?)): RequestResult<out S> {
    return withContext(Dispatchers.IO) {
        try {
            val originResponse = requestApiCall()
            if (originResponse == null) {
                RequestResult.Error(CDHttpException(-4))
            } else if (originResponse.statusCode == 10000) {
                if (!originResponse.st.isNullOrEmpty()) {
                    CDId.userSession = originResponse.st
                }
                RequestResult.Success(
                    originResponse.responseObject,
                    originResponse.description,
                    originResponse.statusCode
                )
            } else {
                RequestResult.Error(CDHttpException(originResponse.statusCode, originResponse.description))
            }
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }
}
