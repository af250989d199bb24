/*
 * Use case that submits a thumbs-up or thumbs-down for one automatic reply. It sends replyId and
 * the vote, as an integer, through thumbsUp.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

/**
 * 提交自动回复的点赞/踩用例
 */
class VoteCustomServiceReply(
    private val repository: CustomServiceRepository,
    private val replyId: Long,
    private val isUp: Boolean
) {
    suspend operator fun invoke(): CDHttpRespData<*> {
        val params = hashMapOf<String, Any>()
        params["replyId"] = replyId
        // 接口以 1/0 表示赞/踩
        params["isUp"] = if (isUp) 1 else 0
        val request = CDHttpRequest.createRequestBody(params)
        // Both directions of the vote go to the same thumbsUp endpoint, and only the isUp value
        // differs.
        return repository.apiService.thumbsUp(request, CDComponent.getInstance().coreVersion)
    }
}
