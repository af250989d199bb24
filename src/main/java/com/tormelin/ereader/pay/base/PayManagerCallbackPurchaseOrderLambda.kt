/*
 * Sends the order id with encoded purchase JSON and signature to a callback URL and reports
 * whether the server accepted it.
 */
package com.tormelin.ereader.pay.base

import com.tormelin.ereader.core.component.util.CodecUtils
import com.tormelin.ereader.pay.base.impl.PayHttpClient
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.callbackPurchaseOrderLambda(
    url: String,
    cdOrderId: String,
    originalJson: String,
    signature: String
):Boolean {
    return try {
        // 拼接参数
        val params = buildString {
            // Makes sure a query separator exists; each parameter starts with "&", so "cb" becomes
            // "cb?&OrderId=…".
            append(if (url.contains("?")) url else "$url?")
            append("&OrderId=$cdOrderId")
            append("&GoogleData=${CodecUtils.encodeBase64(originalJson)}")
            append("&Signature=${CodecUtils.encodeBase64(signature)}")
        }

        // 请求服务端
        val resultText = PayHttpClient.getRetrofit().requestPayText(params)
        // Only the exact reply "success" counts; any other text or any exception gives false.
        resultText == "success"
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
