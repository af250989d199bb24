package com.tormelin.component.customservice.repository

import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest

/**
 * 获取预设问题链表用例
 */
class FetchCustomServiceQuestions(
    private val repository: CustomServiceRepository
) {
    /**
     * Takes no params; the request body carries only the shared fields, with the core version
     * passed alongside.
     */
    suspend operator fun invoke(): CustomServiceQuestionsResponse {
        val request = CDHttpRequest.createRequestBody()
        return repository.apiService.getQuestions(request, CDComponent.getInstance().coreVersion)
    }
}
