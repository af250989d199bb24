/*
 * Use case that sends one message to a customer-service user. It packs the target id, plus
 * whichever of the text and the image is present, into a request body for sendMsg.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.customservice.model.SendMsgResult

/**
 * 发送客服消息用例
 */
class SendCustomServiceMessage(
    private val repository: CustomServiceRepository,
    private val toUserId: String,
    private val message: String?,
    private val image: String?
) {
    suspend operator fun invoke(): CDHttpRespData<SendMsgResult?> {
        val params = hashMapOf<String, Any>()
        params["ToUserId"] = toUserId
        // Null, empty or whitespace-only text or images are left out entirely. When both message
        // and image are blank, the request carries only ToUserId.
        if (!message.isNullOrBlank()) {
            params["Message"] = message
        }
        if (!image.isNullOrBlank()) {
            params["Image"] = image
        }
        val request = CDHttpRequest.createRequestBody(params)
        return repository.apiService.sendMsg(request, CDComponent.getInstance().coreVersion)
    }
}
