/*
 * Sends the kept purchase data and coupon id through the request built for id 1022, printing and
 * swallowing any failure.
 */
package com.tormelin.ereader.pay.base

import com.tormelin.ereader.core.business.http.CDHttpRequest
import java.util.HashMap

internal class CommitGoogleOrderRecordContinuation(
    private val bakPurchaseData: String,
    private val couponId: String
) {

    suspend fun invoke() {
        val params = HashMap<String, String?>()
        params["PayInfo"] = bakPurchaseData
        params["couponId"] = couponId

        // Failures never reach the caller, and the response text is discarded.
        try {
            val url = CDHttpRequest.requestApi(1022, params)
            CDHttpRequest.service.requestText(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
