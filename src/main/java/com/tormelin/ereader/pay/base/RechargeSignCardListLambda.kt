/*
 * Requests sign-card recharge items through API 1030 with no parameters and returns the HttpResult
 * that createService builds for RechargeSignCardItemListPage.
 */
package com.tormelin.ereader.pay.base

import com.tormelin.ereader.core.business.http.CDHttpRequest
import com.tormelin.ereader.core.business.http.HttpResult
import com.tormelin.ereader.pay.base.impl.RechargeSignCardItemListPage

/**
 * 获取签赠卡充值项列表
 */
internal suspend fun rechargeSignCardList(): HttpResult {
    return CDHttpRequest.createService(
        RechargeSignCardItemListPage::class.java, CDHttpRequest.requestApi(
            1030
        )
    )

}
