/*
 * Wraps three suspending API calls that are told apart by numeric request codes. Two of them are
 * parsed into page models, and the reward call returns the raw response text.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.CDHttpRequest
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.model.VipsMembershipPage

class VipsRepository {
    suspend fun getMembership() = CDHttpRequest.fetch(
        VipsMembershipPage::class.java,
        CDHttpRequest.requestApi(33001)
    )

    suspend fun getVipTask() = CDHttpRequest.fetch(
        VipTaskPage::class.java,
        CDHttpRequest.requestApi(33002)
    )

    // The reward call yields the raw response text rather than a parsed model
    suspend fun collectVipTaskReward(cfgId: String, bookId: String) = CDHttpRequest.fetchString(
        CDHttpRequest.requestApi(33003, HashMap<String, String>().apply {
            // Both ids go into the request map under these key names and are passed through
            // without checks.
            put("CfgId", cfgId)
            put("BookId", bookId)
        })
    )

    companion object
}
