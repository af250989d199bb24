/*
 * Use case that loads the preset question list shown as the welcome message. It sends an
 * empty-parameter request to welcomeMsg along with the current core version.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.customservice.model.WelcomeMsg

/**
 * 获取预设问题链表用例
 */
class FetchCustomServiceQuestions(
    private val repository: CustomServiceRepository
) {
    suspend operator fun invoke(): CDHttpRespData<WelcomeMsg> {
        val request = CDHttpRequest.createRequestBody()
        return repository.apiService.welcomeMsg(request, CDComponent.getInstance().coreVersion)
    }
}
