/*
 * Builds the pay-config URL from SDK settings, base config and an MD5 check value, fetches it, and
 * returns the result of PayManager.handlePayConfig on the response text.
 */
package com.tormelin.ereader.pay.base

import com.tormelin.ereader.core.component.util.CodecUtils
import com.tormelin.ereader.pay.base.impl.PayHttpClient

/**
 * @see PayManager.requestPayConfig
 *
 * 获取支付配置，用以构造支付页 url
 */
internal class RequestPayConfigContinuation {
    suspend fun invoke(): Boolean {
        try {
            var systemInfo = PayManager.fetchBaseConfig()

            val sb = StringBuilder()
            sb.append(PayManager.fetchSessionTail())
            sb.append(PayManager.signKey)
            // The hashed order is session tail then signKey; swapping them changes the MD5.
            val countSafe = CodecUtils.md5(sb.toString())

            // 构建目标链接 url
            val baseUrl = String.format(
                PaySdkConfig.baseUrl,
	            PaySdkConfig.appId, PaySdkConfig.version, "3",
                PaySdkConfig.merchandiseId, PaySdkConfig.merchandiseName,
                systemInfo, countSafe)

            val response = PayHttpClient.service
                .requestPayText(baseUrl)

            // Set only once a response arrives, before parsing; a thrown request leaves it
            // unchanged.
            PayManager.isLoading = true

            // 解析返回的支付配置
            return PayManager.handlePayConfig(response)

        } catch (e: Exception) {
            // Any exception, including one from handlePayConfig, becomes false.
            e.printStackTrace()
            return false
        }
    }
}
