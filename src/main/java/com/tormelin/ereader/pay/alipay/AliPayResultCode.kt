/*
 * Holds the resultStatus strings that AliPayInstance compares against. Only success and cancel are
 * matched there; every other status, including processing and unknown, reaches the failure
 * callback as an integer.
 */
package com.tormelin.ereader.pay.alipay

object AliPayResultCode {
    //交易状态代码
    /**
     * 9000	订单支付成功
     */
    const val RESULT_CODE_SUCCESS = "9000"

    /**
     * 8000	正在处理中，此时支付可能真实发生，也可能未发生，除非达到对账周期，否则无法知道具体情况，其它情况不会出现8000
     */
    const val RESULT_CODE_HANDLING = "8000"

    /**
     * 4000	订单支付失败
     */
    const val RESULT_CODE_FAIL = "4000"

    /**
     * 5000	重复请求
     */
    const val RESULT_CODE_REPEAT = "5000"

    /**
     * 6001	用户中途取消
     */
    const val RESULT_CODE_CANCEL = "6001"

    /**
     * 6002	网络连接出错
     */
    const val RESULT_CODE_NETWORK = "6002"

    /**
     * 6004	支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
     */
    const val RESULT_CODE_UNKNOWN = "6004"
}
