/*
 * Builds the feedback API client on first use and runs calls through execute. execute moves the
 * work to the IO dispatcher and turns a null response, a status other than 10000, or a thrown
 * exception into Error; any other response becomes Success.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.model.RequestResult
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CustomServiceRepository {

    /**
     * Created once, on first access, under a lock so concurrent first callers share one instance;
     * CDCustomService.apiDomain is read only at that moment.
     */
    val apiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(
            CustomServiceApi::class.java,
            CDCustomService.apiDomain
        )
    }

    suspend fun <S : Any?> execute(block: suspend () -> CDHttpRespData<out S>?): RequestResult<S> {
        return withContext(Dispatchers.IO) {
            try {
                val response = block.invoke()
                if (response == null)
                    RequestResult.Error(CDHttpException(-4))
                else if (response.statusCode != 10000) {
                    RequestResult.Error(CDHttpException(response.statusCode, response.description))
                } else {
                    RequestResult.Success(
                        response.responseObject,
                        response.description,
                        response.statusCode
                    )
                }
            } catch (e: Exception) {
                RequestResult.Error(e)
            }
        }
    }

    suspend fun fetchCustomServiceHistory() = execute { FetchCustomServiceHistory(this)() }
}
