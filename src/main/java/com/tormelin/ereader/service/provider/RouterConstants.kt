/*
 * Defines router paths, each built from one prefix per module for the pay, report and push
 * providers plus a suffix for the action. Each path is a const string template, so
 * MODULE_INIT_REPORT_FACEBOOK resolves at compile time to "/cd_report_facebook/init", and renaming
 * a prefix moves every path built on it.
 */
package com.tormelin.ereader.service.provider

object RouterConstants {

    /**================module=================*/

    /**
     * For module prefix
     */
    const val MODULE_PREFIX_PAY_BASE = "/cd_pay_base"
    /**
     * Of the five pay prefixes, only the base one gets an init route; these four are used only for
     * the /pay routes below.
     */
    const val MODULE_PREFIX_PAY_GOOGLE = "/cd_pay_google"
    const val MODULE_PREFIX_PAY_ALIPAY = "/cd_pay_alipay"
    const val MODULE_PREFIX_PAY_WECHAT = "/cd_pay_wechat"
    const val MODULE_PREFIX_PAY_HUAWEI = "/cd_pay_huawei"

    const val MODULE_PREFIX_REPORT_BASE = "/cd_report_base"
    const val MODULE_PREFIX_REPORT_FACEBOOK = "/cd_report_facebook"
    const val MODULE_PREFIX_REPORT_FIREBASE = "/cd_report_firebase"
    const val MODULE_PREFIX_REPORT_KOCHAVA = "/cd_report_kochava"
    const val MODULE_PREFIX_REPORT_TIKTOK = "/cd_report_tiktok"

    const val MODULE_PREFIX_PUSH_BASE = "/cd_push_base"
    const val MODULE_PREFIX_PUSH_FIREBASE = "/cd_push_firebase"
    const val MODULE_PREFIX_PUSH_UMENG = "/cd_push_umeng"

    /**
     * For module init
     */
    const val MODULE_INIT_PAY_BASE = "$MODULE_PREFIX_PAY_BASE/init"

    /**
     * Every report and push prefix, base included, has a matching init route.
     */
    const val MODULE_INIT_REPORT_BASE = "$MODULE_PREFIX_REPORT_BASE/init"
    const val MODULE_INIT_REPORT_FACEBOOK = "$MODULE_PREFIX_REPORT_FACEBOOK/init"
    const val MODULE_INIT_REPORT_FIREBASE = "$MODULE_PREFIX_REPORT_FIREBASE/init"
    const val MODULE_INIT_REPORT_KOCHAVA = "$MODULE_PREFIX_REPORT_KOCHAVA/init"
    const val MODULE_INIT_REPORT_TIKTOK = "$MODULE_PREFIX_REPORT_TIKTOK/init"

    const val MODULE_INIT_PUSH_BASE = "$MODULE_PREFIX_PUSH_BASE/init"
    const val MODULE_INIT_PUSH_FIREBASE = "$MODULE_PREFIX_PUSH_FIREBASE/init"
    const val MODULE_INIT_PUSH_UMENG = "$MODULE_PREFIX_PUSH_UMENG/init"


    /**
     * 唤起支付
     */
    const val PAY_HUAWEI = "$MODULE_PREFIX_PAY_HUAWEI/pay"
    /**
     * Each pay route is its provider prefix plus /pay, for example /cd_pay_google/pay.
     */
    const val PAY_GOOGLE = "$MODULE_PREFIX_PAY_GOOGLE/pay"
    const val PAY_WECHAT = "$MODULE_PREFIX_PAY_WECHAT/pay"
    const val PAY_ALIPAY = "$MODULE_PREFIX_PAY_ALIPAY/pay"

    /**
     * 上报Facebook深度链接
     */
    const val REPORT_FACEBOOK_DEEP_LINK = "$MODULE_PREFIX_REPORT_FACEBOOK/deep_link"


}
