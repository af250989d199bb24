/*
 * Runs an Alipay payment for an order that was already created. It takes the parameter string from
 * the create-order result, hands it to the SDK's PayTask, and maps the returned resultStatus onto
 * IPayCallback as success, cancel or failed. The callback is held in a field during the payment
 * and cleared after a result is reported. Results are delivered on the main coroutine scope, and
 * the class is registered as an ARouter route so callers find it by path.
 */
package com.tormelin.ereader.pay.alipay

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alipay.sdk.app.PayTask
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.pay.alipay.R
import com.tormelin.ereader.pay.base.IPayCallback
import com.tormelin.ereader.pay.base.IPayInstance
import com.tormelin.ereader.pay.base.impl.PayCreateOrderResult
import com.tormelin.ereader.pay.base.model.PayRequestItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/cd_pay_alipay/pay")
class AliPayInstance : IPayInstance() {

    private var mPayCallback: IPayCallback? = null

    private val mLoaderScope by lazy {
        CoroutineUtil.mainCoroutineScope()
    }

    private var mPrice: String = "0"

    override fun pay(
        activity: Activity,
        item: PayRequestItem,
        result: PayCreateOrderResult,
        callback: IPayCallback?
    ) {
        mPrice = item.orderPrice
        mPayCallback = callback

        val parameter = result.parameter
        // A missing or empty order parameter fails at once with code 1002, and the SDK is never
        // started.
        if (parameter.isNullOrEmpty()) {
            mPayCallback?.failed(
                1002,
                CDApplication.RESOURCE_CONTEXT.getString(R.string.pay_order_illegal_argument)
            )
            mPayCallback = null
            return
        }

        mLoaderScope.launch {

            mPayCallback = callback
            // payV2 blocks until the Alipay flow finishes, so it runs on the IO dispatcher while
            // its result is handled back on the main scope.
            val aliPayResult = withContext(Dispatchers.IO) {
                PayTask(activity).payV2(result.parameter, true)
            }

            // An empty result map is reported as failure code 1000.
            if (aliPayResult.isEmpty()) {
                mPayCallback?.failed(
                    1000,
                    CDApplication.RESOURCE_CONTEXT.getString(R.string.pay_failed)
                )
                mPayCallback = null
                return@launch
            }

            // A missing resultStatus is treated as 6004, the same value as RESULT_CODE_UNKNOWN, so
            // it ends in the failure branch.
            val status = aliPayResult["resultStatus"] ?: "6004"
            val data = aliPayResult["result"] ?: ""
            val msg = aliPayResult["memo"]

            when (status) {
                AliPayResultCode.RESULT_CODE_SUCCESS -> {
                    mPayCallback?.success()
                }
                AliPayResultCode.RESULT_CODE_CANCEL -> {
                    mPayCallback?.cancel()
                }
                else -> {
                    // Every status other than success and cancel lands here, including 8000 for
                    // processing. For example, 4000 becomes failed(4000, data), with the SDK's
                    // result string as the message.
                    mPayCallback?.failed(status.toInt(), data)
                }
            }
            mPayCallback = null
        }
    }
}
