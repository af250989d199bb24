/*
 * Holds the pay module's fixed codes and keys, plus mutable settings that start with built-in
 * defaults until init overwrites them from Android resources. The URL properties are rebuilt from
 * PAY_BASE_URL on every read, so init must run before they are used or requests carry the
 * defaults. SESSION_ID is drawn once, when the object is first loaded, and stays the same for the
 * rest of the process.
 */
package com.tormelin.ereader.pay.base

import android.content.Context

import java.util.UUID

object PayConstants {
    const val ERROR_CODE_COMMON = 1000
    const val ERROR_CODE_NOT_INSTALLED = 1001
    const val ERROR_CODE_ILLEGAL_ARGUMENT = 1002

    const val APP_KEY = "YOUR_APP_KEY"
    const val RSA_PUBLIC_KEY =
        "e9fcb7f959934c422f6f178c608db9809a17d885f45d90351d2c1d4a5f27e83374bca21c36035208b2b24645bd72a3165449351e0e7d1783ab624b9c866ce583"
    const val PARSER_VER = "3"
    /**
     * Template for String.format: MerchantID and AppID take integers, and the other five
     * placeholders take strings in the order shown. With the defaults, the query starts
     * MerchantID=1001&AppID=25001.
     */
    private const val PAY_CONFIG_URL_SEGMENT =
        "/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s"
    private const val PAY_COMMON_REQUEST_URL_SEGMENT = "/paysdk.ashx?"

    var APP_ID = 25001L
    var VERSION = "101"
    var MERCHANT_ID = 1001L
    var PAY_BASE_URL = "https://payment.example"

    val SESSION_ID: String = UUID.randomUUID().toString()

    const val OS_TYPE = 4

    /**
     * Payment category codes are a separate number space from the exec types below. Alipay is 3
     * here but 2 there, while Google is 12 in both.
     */
    const val PAY_CATEGORY_CODE_ALIPAY = 3
    const val PAY_CATEGORY_CODE_GOOGLE = 12
    const val PAY_CATEGORY_CODE_WECHAT = 14
    const val PAY_CATEGORY_CODE_THIRD_H5 = 15 // 跳转三方H5支付方式
    const val PAY_CATEGORY_CODE_HUAWEI = 24

    const val DATA_FORMAT = 1
    const val RETURN_DATA_FORMAT = 1
    const val IP_ADDRESS = 0

    const val SIGN_TYPE = 1
    const val HAS_COMPRESSED = 0

    var MERCHANDISE_ID = 7777L
    var RECHARGE_ITEM_CONFIG_VERSION = 1L
    var MERCHANDISE_NAME = "阅币充值"

    const val PAY_CREATE_ORDER_RESULT_EXEC_TYPE_ALIPAY = 2 // 阿里
    const val PAY_CREATE_ORDER_RESULT_EXEC_TYPE_WECHAT = 7
    const val PAY_CREATE_ORDER_RESULT_EXEC_TYPE_GOOGLE = 12 // 谷歌

    /**
     * Resources.getInteger returns an Int, so the IDs and config version read here stay within Int
     * range even though the fields are Long.
     */
    fun init(context: Context) {
        APP_ID = context.resources.getInteger(R.integer.pay_app_id).toLong()
        VERSION = context.resources.getString(R.string.pay_version)
        PAY_BASE_URL = context.resources.getString(R.string.pay_base_url)
        MERCHANT_ID = context.resources.getInteger(R.integer.pay_merchant_id).toLong()
        MERCHANDISE_ID = context.resources.getInteger(R.integer.pay_merchandise_id).toLong()
        MERCHANDISE_NAME = context.resources.getString(R.string.module_pay_merchandise_name)
        RECHARGE_ITEM_CONFIG_VERSION =
            context.resources.getInteger(R.integer.recharge_item_config_version).toLong()
    }

    /**
     * Returns the template unformatted, so callers still have to fill its seven placeholders.
     */
    val payConfigUrl get() = "$PAY_BASE_URL$PAY_CONFIG_URL_SEGMENT"

    /**
     * Ends in '?', so callers append the query pairs directly.
     */
    val payCommonRequestUrl get() = "$PAY_BASE_URL$PAY_COMMON_REQUEST_URL_SEGMENT"
}
