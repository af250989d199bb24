/*
 * Sends a chat evaluation. The constructor values go into a map under the keys time, remark,
 * tagStr and type, which becomes the request body posted to evaluateChat with the core version.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

import java.util.HashMap

class EvaluateChatCall(
    private val repository: CustomServiceRepository,
    private val time: String,
    private val remark: String,
    private val tagStr: String,
    private val type: Int,
) {

    suspend operator fun invoke(): CDHttpRespData<*> {
        val params = HashMap<String, Any?>()
        params["time"] = time
        params["remark"] = remark
        params["tagStr"] = tagStr
        // type goes in as an Int, not as a string.
        params["type"] = type
        val request = CDHttpRequest.createRequestBody(params)
        return repository.apiService
            .evaluateChat(request, CDComponent.getInstance().coreVersion)
    }
}
