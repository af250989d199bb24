/*
 * Starts a payment for one item from an activity, running on the main coroutine scope. It settles
 * on a pay type from the argument, the saved last choice or a regional default, and maps it to a
 * channel code. It then finds a channel, creates an order and hands the order to PayManager.pay
 * with a route path and a result callback. If no channel is found or order creation returns null,
 * a pay-failed toast is shown and it stops; exceptions are only printed.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.component.util.AppInfoUtils
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.pay.base.IPayCallback
import com.tormelin.ereader.pay.base.PayManager
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.sharedprefs.AppPrefs
import com.tormelin.ereader3.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

object PayStarter {

    fun startPay(activity: Activity?, payRequestItem: PayRequestItem, payType: Int = 0) {
        // A null activity returns silently, with no toast.
        activity ?: return
        CoroutineUtil.mainCoroutineScope().launch {
            try {
                var type = payType
                if (type == 0) {
                    type = 0 // 默认为 0 的话取之前选择的支付方式
                    type = AppPrefs.getPayPrefs().getInt("lastPayType", type)
                    if (type == 0) {
                        type = if (CDConstants.IS_ABROAD) 3 else 1
                    }
                }
                // This is saved before any lookup can fail, so a later call with 0 reuses it even
                // if this payment fails. An unmapped value such as 5 is saved as is and falls back
                // to the default code each time.
                AppPrefs.getPayPrefs().putInt("lastPayType", type) // 记录上次支付类型

                // The swap happens before the order is built, so createOrder and orderExtraParams
                // both get hwItemId.
                if (CDConstants.IS_ABROAD && CDConstants.IS_HUAWEI && type == 4) {
                    payRequestItem.itemId = payRequestItem.hwItemId
                }

                // 支付类型转换为支付渠道编码
                val payCode = when (type) {
                    1 -> 14 // 微信
                    2 -> 3 // 支付宝
                    3 -> 12 // Google
                    4 -> 24 // 华为
                    else -> -1
                }
                // Example: type 0, nothing saved and abroad gives type 3, then code 12. Domestic
                // gives type 1, then code 14.
                val payCode2 = if (payCode == -1) { // 取默认支付
                    if (CDConstants.IS_ABROAD) 12 else 14
                } else payCode
                if (!PayManager.isPayConfigPrepared()) { // 配置未拉取是要拉取
                    PayManager.requestPayConfig()
                }
                // Other codes take the channel from the code lookup with -1 as the second
                // argument.
                val channel = if (payCode2 == 3) { // 支付宝：取第一个 viewType 不为 4 的渠道
                    PayManager.getPayCategoryByCode(payCode2)?.channelList?.firstOrNull {
                        it.viewType != 4
                    }
                } else {
                    PayManager.getPayChannelItemByPayCodeType(payCode2, -1)
                }
                if (channel == null) {
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                    return@launch
                }
                // Example: for code 12 or 24 this becomes the package name, a bar, then itemId.
                // Every other code sends an empty string.
                val orderExtraParams =
                    if (payCode2 == 12 || payCode2 == 24) {
                        val pkgName = AppInfoUtils.getPackageName(CDApplication.CONTEXT)
                        "$pkgName|${payRequestItem.itemId}"
                    } else {
                        ""
                    }
                val request = PayManager.createOrder(
                    channel.payType,
                    channel.payId,
                    payRequestItem.payConfigId,
                    payRequestItem.itemId,
                    payRequestItem.shopItemId,
                    payRequestItem.orderPrice,
                    orderExtraParams
                )
                if (request == null) {
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                    return@launch
                }
                val path = when (payCode2) {
                    14 -> "/cd_pay_wechat/pay"
                    3 -> "/cd_pay_alipay/pay"
                    12 -> "/cd_pay_google/pay"
                    24 -> "/cd_pay_huawei/pay"
                    else -> ""
                }
                if (path.isEmpty()) {
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                    return@launch
                }
                PayManager.pay(path, activity,
                    payRequestItem,
                    request, object : IPayCallback {
                        // On success it shows a toast, reports the order price and posts true on
                        // afterRechargeSuccess for listeners.
                        override fun success() {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_success)
                            ReportManager.rechargeSuccess(payRequestItem.orderPrice)
                            LiveEventBus.get("afterRechargeSuccess")
                                .post(true)
                        }

                        override fun failed(code: Int, message: String) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                        }

                        override fun cancel() {

                        }

                    })
            } catch (e: Exception) {
                // Any exception thrown inside the launch ends the flow here and shows the user no
                // toast.
                e.printStackTrace()
            }
        }
    }

}
