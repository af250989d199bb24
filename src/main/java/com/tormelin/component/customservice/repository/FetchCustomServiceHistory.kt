/*
 * Use case that pulls the customer-service chat history. It sends a request body with no
 * parameters to pullMsg and returns the wrapped PullMsgListPage response.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.customservice.model.PullMsgListPage

/**
 * 获取聊天记录用例
 */
class FetchCustomServiceHistory(
    private val repository: CustomServiceRepository
) {
    suspend operator fun invoke(): CDHttpRespData<PullMsgListPage> {
        val request = CDHttpRequest.createRequestBody()
        // The core version comes from the CDComponent singleton on every invocation.
        return repository.apiService.pullMsg(request, CDComponent.getInstance().coreVersion)
    }
}
