/*
 * Restores PayManager's cached user id and, when a pay token is stored, fetches the pay config
 * again; errors are only printed.
 */
package com.tormelin.ereader.pay.base

import com.tormelin.ereader.core.component.util.CodecUtils
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.initCachedPayConfigLambda() {
    try {
        PayManager.setUserId(PayManager.userId)
        if (!PayManager.payToken.isNullOrEmpty()) {
            // The token goes through CodecUtils.encodeSafeUrl before the request.
            PayManager.requestPayConfig(CodecUtils.encodeSafeUrl(PayManager.payToken))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
