/*
 * A process-wide singleton holds the payment settings. Its defaults stay in force until
 * initFromResources overwrites them from Android resources, so run it first. The two URL helpers
 * read baseUrl each time they are called, so they pick up the resource value once it is loaded.
 */
package com.tormelin.ereader.pay.base

import android.content.Context
import java.util.UUID

/**
 * 支付 SDK 配置
 * SessionID 在进程启动时生成，进程内保持不变
 */
object PaySdkConfig {
    var appId: Long = 0L
        private set
    var version: String = "101"
        private set
    var baseUrl: String = "https://mpay.example"
        private set

    val sessionId: String = UUID.randomUUID().toString()

    // 商户与商品配置
    var merchantId: Long = 1001L
        private set
    var merchandiseId: Long = 7777L
        private set
    // 充值项配置版本号
    var rechargeItemConfigVersion: Long = 1L
        private set
    var merchandiseName: String = "阅币充值"
        private set

    /**
     * Integer resources come back as Int and are widened to Long. If a resource is missing, the
     * fields assigned before that point are already changed.
     */
    fun initFromResources(context: Context) {
        appId = context.resources.getInteger(R.integer.pay_app_id).toLong()
        version = context.resources.getString(R.string.pay_version)
        baseUrl = context.resources.getString(R.string.pay_base_url)
        merchantId = context.resources.getInteger(R.integer.pay_merchant_id).toLong()
        merchandiseId = context.resources.getInteger(R.integer.pay_merchandise_id).toLong()
        merchandiseName = context.resources.getString(R.string.module_pay_merchandise_name)
        rechargeItemConfigVersion = context.resources.getInteger(R.integer.recharge_item_config_version).toLong()
    }

    /**
     * String.format arguments must follow this order: two %d values (merchant ID, then app ID),
     * then five %s values.
     */
    fun paySdkUrlFormat(): String {
        return "${baseUrl}/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s"
    }

    fun paySdkUrlPrefix(): String {
        return "${baseUrl}/paysdk.ashx?"
    }
}
