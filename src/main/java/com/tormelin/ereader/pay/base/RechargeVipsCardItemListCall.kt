/*
 * Gets a request page for API 10301, then passes it with the RechargeVipsCardItemListPage type to
 * createService and returns that HttpResult. It must be called from a coroutine.
 */
package com.tormelin.ereader.pay.base

import com.tormelin.ereader.core.business.http.CDHttpRequest
import com.tormelin.ereader.core.business.http.HttpResult
import com.tormelin.ereader.pay.base.impl.RechargeVipsCardItemListPage

/**
 * VIP 卡充值项列表 请求数据
 */
internal suspend fun rechargeVipsCardItemListCall(): HttpResult {
    val page = CDHttpRequest.requestApi(10301)
    return CDHttpRequest.createService(
        RechargeVipsCardItemListPage::class.java,
        page
    )
}
