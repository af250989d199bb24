/*
 * Closes the chat by posting a request body built with no parameters to closeChat, with the
 * current core version in the path, and returns the raw response unwrapped.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

class CloseChatCall(private val repository: CustomServiceRepository) {

    suspend operator fun invoke(): CDHttpRespData<*> {
        val request = CDHttpRequest.createRequestBody()
        return repository.apiService
            .closeChat(request, CDComponent.getInstance().coreVersion)
    }
}
