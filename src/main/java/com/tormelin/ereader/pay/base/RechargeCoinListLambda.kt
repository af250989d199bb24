/*
 * Requests coin recharge items through API 3703, sending the merchandise id, payment type 4 and
 * config version as strings, and returns the HttpResult that createService builds for
 * RechargeCoinItemListPage.
 */
package com.tormelin.ereader.pay.base

import com.tormelin.ereader.core.business.http.CDHttpRequest
import com.tormelin.ereader.core.business.http.HttpResult
import com.tormelin.ereader.pay.base.impl.RechargeCoinItemListPage

/**
 * 获取金币充值项列表
 */
internal suspend fun rechargeCoinList(): HttpResult {
    return CDHttpRequest.createService(
        RechargeCoinItemListPage::class.java, CDHttpRequest.requestApi(
            3703, hashMapOf(
                "productId" to PaySdkConfig.merchandiseId.toString(),
                "paymt" to "4",
                "configVer" to PaySdkConfig.version.toString()
            )
        )
    )

}
