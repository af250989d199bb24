/*
 * Use case that fetches the quick-help (hot problem) page. It builds a request body with no extra
 * parameters and sends it through the repository's API service.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.customservice.model.QuickHelpListPage

/**
 * 获取客服配置用例
 */
class FetchCustomServiceConfig(
    private val repository: CustomServiceRepository
) {
    suspend operator fun invoke(): CDHttpRespData<QuickHelpListPage> {
        val request = CDHttpRequest.createRequestBody()
        // The shared CDComponent instance supplies the core version, which is sent alongside the
        // body.
        return repository.apiService.hotProblem(request, CDComponent.getInstance().coreVersion)
    }
}
