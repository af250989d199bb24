/*
 * Reports failed HTTP calls through SensorsDataHelper without changing what the caller gets. An
 * IOException, a missing response or a status of 400 or above is reported, then the same exception
 * is rethrown or the response returned.
 */
package com.tormelin.ereader.core.business.http

import com.tormelin.ereader.core.business.SensorsDataHelper

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 接口错误上报
 */
class CDHttpErrorReportInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response? = null
        var thrownException: IOException? = null

        try {
            response = chain.proceed(request)
        } catch (e: IOException) {
            e.printStackTrace()
            thrownException = e
        }

        // Reporting runs before the rethrow, so calls that fail with an exception are still
        // recorded.
        if (thrownException != null || response == null || response.code >= 400) {
            SensorsDataHelper.reportHttpApiErrorAsync(request, response, thrownException)
        }

        if (thrownException != null) {
            throw thrownException
        }
        // Response 为空并且没有抛出异常
        if (response == null) {
            throw IOException()
        }

        return response
    }
}
