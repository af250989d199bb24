/*
 * Starts a recharge for the signed-in user, either by opening a recharge screen or by running a
 * payment for one item. The native route in pay resolves a pay type, maps it to a pay code, finds
 * that code's channel in the pay config, creates an order through PayManager, and hands off to the
 * route path for that code. Outcomes are posted on LiveEventBus under rechargeSuccess,
 * rechargeCancel or rechargeFailed, each carrying the caller's extraParam. The H5 routes instead
 * open a web page whose query string carries the order and client parameters. A cancelled native
 * payment asks the server for a retention offer and may show a dialog that calls pay again.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.net.Uri
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.component.util.AppInfoUtils
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.pay.base.IPayCallback
import com.tormelin.ereader.pay.base.PayConstants
import com.tormelin.ereader.pay.base.PayManager
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.pay.base.model.PaymentTypeInfo
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.dialog.DetainmentDialog
import com.tormelin.ereader.ui.dialog.PayFailedDialog
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

object PayBizManager {

    /**
     * Opens a recharge screen and does nothing if the activity is null or no user is signed in.
     */
    fun startRecharge(
        activity: Activity?,
        payType: Int = 0,
        extraParam: String = "",
        pageSource: String = "",
        bookId: String = "",
        activityId: String = ""
    ) {
        activity ?: return

        val user = UserManager.user
        user ?: return

        // Coin shop users get CoinShopActivity, which is not given payType or extraParam, and
        // everyone else gets RechargeActivity with all arguments.
        if (user.isCoinShopUser()) {
            CoinShopActivity.start(activity, pageSource, bookId, activityId)
        } else {
            RechargeActivity.start(activity, payType, extraParam, pageSource, bookId, activityId)
        }
    }

    /**
     * Opens an H5 third-party payment page for an item that has no PaymentTypeInfo. A blank URL or
     * a null item returns silently, before any coroutine starts.
     */
    fun payH5WithoutPaymentInfo(activity: Activity?, thirdPaymentUrl: String, item: PayRequestItem?) {
            activity ?: return
            if (thirdPaymentUrl.isBlank() || item == null) return
        CoroutineUtil.mainCoroutineScope().launch {
            // The pay config is requested only if it is not yet prepared, so the channel lookup
            // below can find an entry; pay and payH5 do the same before their own lookups.
            if (!PayManager.isPayConfigPrepared) {
                PayManager.requestPayConfig()
            }

            // 15：H5第三方支付
            val paymentTypeInfo = PayManager.getPayChannelItemByPayCodeType(15, -1)
            // With no channel for code 15, the raw and parsed config plus the item go to the error
            // report, and the user sees a toast. No rechargeFailed event is posted on this route.
            if (paymentTypeInfo == null) {
                SensorsDataHelper.reportAppClientBiz(
                    "PayBizError",
                    "支付xml配置中找不到H5相关支付项的配置。当前请求的支付方式为：15",
                    "当前下发的未解析的配置内容为：${PayManager.cachedBase64PayConfigContent}\n解析后的数据为：${PayManager.merchandiseList}\npayRequestItem: ${item}"
                )

                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                return@launch
            }

            try {
                // Each appendQueryParameter on the Android Uri.Builder encodes its value and adds
                // it to any query the URL already has. The channel's payId and payType come from
                // the config entry, and the rest come from the item and client constants.
                val uriBuilder = Uri.parse(thirdPaymentUrl).buildUpon()
                uriBuilder.appendQueryParameter("money", item.orderPrice)
                // The coupon id is always "0" here, whereas payH5 sends the item's couponId.
                uriBuilder.appendQueryParameter("couponid", "0")
                uriBuilder.appendQueryParameter("sid", CDId.userSession)
                uriBuilder.appendQueryParameter("payid", paymentTypeInfo.payId.toString())
                uriBuilder.appendQueryParameter("paytype", paymentTypeInfo.payType.toString())
                uriBuilder.appendQueryParameter("ver", CDConstants.PROTOCOL_VERSION.toString())
                uriBuilder.appendQueryParameter("mt", "4")
                uriBuilder.appendQueryParameter("appver", AppInfoUtils.getVersionName(CDApplication.CONTEXT))
                uriBuilder.appendQueryParameter("x", CDConstants.PRODUCT_X)
                uriBuilder.appendQueryParameter("corever", "3")
                uriBuilder.appendQueryParameter("uniqueappid", CDConstants.UNIQUE_APP_ID)
                uriBuilder.appendQueryParameter("langid", CDLanguageBizManager.getCurrentLangId().toString())
                uriBuilder.appendQueryParameter("configver", PayConstants.RECHARGE_ITEM_CONFIG_VERSION.toString())
                uriBuilder.appendQueryParameter("payconfigid", item.payConfigId.toString())
                uriBuilder.appendQueryParameter("shopitemid", item.shopItemId)
                // The sendid parameter is left out entirely when getSendId returns null or blank.
                if (!CDConstants.getSendId().isNullOrBlank()) {
                    uriBuilder.appendQueryParameter("sendid", CDConstants.getSendId())
                }
                // Unlike payH5, the page is opened without a request code, so no result comes back
                // to the activity.
                CDWebViewActivity.Launcher.start(activity, uriBuilder.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs a native payment for one item. Null arguments or an activity that is finishing or
     * destroyed end the call before anything is recorded or requested.
     */
    fun pay(
        activity: Activity?,
        item: PayRequestItem?,
        payType: Int = 0,
        extraParam: String = "",
        pageSource: String = "",
        bookId: String = "",
        activityId: String = ""
    ) {
        activity ?: return
        item ?: return

        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        CoroutineUtil.mainCoroutineScope().launch {
            try {
                var configPayType = payType
                // 支付方式为0时，先使用上次记录的支付方式
                // 仍为0时，海外版默认谷歌支付，国内版默认微信支付
                if (configPayType == 0) {
                    // For a payType of 0, the last stored type is used; if that is also 0, abroad
                    // builds get 3 and other builds get 1. The resolved value is written back
                    // under lastPayType before any check, so a later call with 0 reuses it even if
                    // this payment fails.
                    configPayType = AppPreferencesHelper.payPrefs.getInt("lastPayType", 0)
                    if (configPayType == 0) {
                        configPayType = if (CDConstants.IS_ABROAD) 3 else 1
                    }
                }
                // 记录支付通道
                AppPreferencesHelper.payPrefs.putInt("lastPayType", configPayType)

                val user = UserManager.user
                // The hwItemId swap applies only to abroad, Huawei builds with type 4 for users
                // who are not coin shop users, or when no user is signed in. It overwrites itemId
                // on the passed item, so gamePackage and createOrder below see the substituted id.
                if (user == null || !user.isCoinShopUser()) {
                    // 如果华为ItemId不为空，则使用HwItemId
                    if (CDConstants.IS_ABROAD && CDConstants.IS_HUAWEI && configPayType == 4) {
                        if (!item.hwItemId.isNullOrBlank()) {
                            // 海外华为支付使用HwItemId
                            item.itemId = item.hwItemId
                        }
                    }
                }

                // 支付方式转换为支付通道编码：14微信，3支付宝，12谷歌，24华为
                val payCode = when (configPayType) {
                    // For example, configPayType 3 maps to pay code 12. Any type outside 1 to 4
                    // maps to -1, and the run block below turns that into 12 or 14, so payCode
                    // always ends up as one of 3, 12, 14 or 24.
                    1 -> 14
                    2 -> 3
                    3 -> 12
                    4 -> 24
                    else -> -1
                }.run {
                    if (this == -1) {
                        if (CDConstants.IS_ABROAD) {
                            12
                        } else {
                            14
                        }
                    } else {
                        this
                    }
                }

                if (!PayManager.isPayConfigPrepared) {
                    PayManager.requestPayConfig()
                }

                // Code 3 takes the first channel in its category whose viewType is not 4, and
                // every other code is looked up by code alone.
                val paymentTypeInfo = if (payCode == 3) {
                    PayManager.getPayCategoryByCode(3)?.channelList?.firstOrNull { it.viewType != 4 }
                } else {
                    PayManager.getPayChannelItemByPayCodeType(payCode, -1)
                }
                // A missing channel is reported with the original payType, so a report shows both
                // the requested and the resolved value. The user sees a toast, and listeners get
                // rechargeFailed.
                if (paymentTypeInfo == null) {
                    SensorsDataHelper.reportAppClientBiz(
                        "PayBizError",
                        "支付xml配置中找不到相关支付项的配置。当前请求的支付方式为：${payCode}",
                        "当前下发的未解析的配置内容为：${PayManager.cachedBase64PayConfigContent}\n解析后的数据为：${PayManager.merchandiseList}\npayRequestItem：${item}\npayType: ${payType}"
                    )

                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)

                    // 发送充值失败的消息
                    LiveEventBus.get<LocalRechargeResult>("rechargeFailed").post(
                        LocalRechargeResult(extraParam)
                    )

                    return@launch
                }

                // Only codes 12 and 24 send a gamePackage, built as the app package name, a pipe,
                // and the item id; for example "pkg|item1". The other codes send an empty string.
                val gamePackage = if (payCode == 12 || payCode == 24) {
                    "${AppInfoUtils.getPackageName(CDApplication.CONTEXT)}|${item.itemId}"
                } else {
                    ""
                }
                // Creates the server order from the chosen channel's payType and payId and the
                // item's fields. A null result ends the flow with a failure toast and a
                // rechargeFailed event.
                val payOrderInfo = PayManager.createOrder(
                    paymentTypeInfo.payType,
                    paymentTypeInfo.payId,
                    item.payConfigId,
                    item.itemId,
                    item.shopItemId,
                    item.orderPrice,
                    item.couponId,
                    item.paySource,
                    gamePackage
                )
                if (payOrderInfo == null) {
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)

                    // 发送充值失败的消息
                    LiveEventBus.get<LocalRechargeResult>("rechargeFailed").post(
                        LocalRechargeResult(extraParam)
                    )

                    return@launch
                }

                // Each of the four codes picks the route path that PayManager.pay dispatches on.
                val path = when (payCode) {
                    3 -> "/cd_pay_alipay/pay"
                    12 -> "/cd_pay_google/pay"
                    14 -> "/cd_pay_wechat/pay"
                    24 -> "/cd_pay_huawei/pay"
                    else -> ""
                }

                if (path.isEmpty()) {
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                    // 发送充值失败的消息
                    LiveEventBus.get<LocalRechargeResult>("rechargeFailed").post(
                        LocalRechargeResult(extraParam)
                    )
                    return@launch
                }


                // Each callback ends in one LiveEventBus post. Success also shows a toast and
                // reports the order price, and failure ignores the code and message it receives.
                PayManager.pay(path, activity, item, payOrderInfo,
                    object : IPayCallback {
                        override fun success() {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_success)

                            ReportManager.rechargeSuccess(item.orderPrice)
                            LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").post(
                                LocalRechargeResult(extraParam)
                            )
                        }

                        override fun cancel() {
                            // The retention request is launched before the cancel event is posted.
                            // It runs in its own coroutine, so the event does not wait for the
                            // server's answer.
                            handleRechargeDetainment(activity, item, payType, pageSource, bookId, activityId)
                            // 发送充值取消的消息
                            LiveEventBus.get<LocalRechargeResult>("rechargeCancel").post(
                                LocalRechargeResult(extraParam)
                            )

                        }

                        override fun failed(code: Int, msg: String) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                            // 发送充值失败的消息
                            LiveEventBus.get<LocalRechargeResult>("rechargeFailed").post(
                                LocalRechargeResult(extraParam)
                            )
                        }
                    })
            } catch (e: Exception) {
                // Any exception thrown inside this block is printed, and no failure toast or
                // rechargeFailed event is sent.
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends a payment to the native or H5 route based on a channel's pay code. The four native
     * codes become pay types 1 to 4 for pay. The requestCode and info are used only in the else
     * branch, and activityId is never forwarded.
     */
    fun payByPaymentType(
        activity: Activity?,
        requestCode: Int,
        payCode: Int,
        item: PayRequestItem,
        info: PaymentTypeInfo,
        pageSource: String = "",
        bookId: String = ""
    ) {
        activity ?: return

        when (payCode) {
            // 微信支付
            14 -> {
                pay(activity, item, 1, pageSource = pageSource, bookId = bookId)
            }

            // 支付宝
            3 -> {
                pay(activity, item, 2, pageSource = pageSource, bookId = bookId)
            }

            // 谷歌支付
            12 -> {
                pay(activity, item, 3, pageSource = pageSource, bookId = bookId)
            }

            // 华为支付
            24 -> {
                pay(activity, item, 4, pageSource = pageSource, bookId = bookId)
            }

            else -> {
                // An unspecified channel with an unknown code falls back to pay with type 0, so
                // the stored or default type decides. Any other channel goes to the H5 page.
                if (info.isUnspecified) {
                    pay(activity, item, 0, pageSource = pageSource, bookId = bookId)
                } else {
                    payH5(activity, requestCode, item, info)
                }
            }
        }
    }

    /**
     * Like payH5WithoutPaymentInfo, but the URL comes from the channel's thirdPaymentUrl, which is
     * not checked for blank. The query also carries the channel's code, pmId and the item's
     * couponId.
     */
    fun payH5(activity: Activity?, requestCode: Int, item: PayRequestItem?, info: PaymentTypeInfo?) {
        activity ?: return
        item ?: return
        info ?: return

        CoroutineUtil.mainCoroutineScope().launch {
            if (!PayManager.isPayConfigPrepared) {
                PayManager.requestPayConfig()
            }

            // 15：H5第三方支付
            val paymentTypeInfo = PayManager.getPayChannelItemByPayCodeType(15, -1)
            if (paymentTypeInfo == null) {
                SensorsDataHelper.reportAppClientBiz(
                    "PayBizError",
                    "支付xml配置中找不到H5相关支付项的配置。当前请求的支付方式为：15",
                    "当前下发的未解析的配置内容为：${PayManager.cachedBase64PayConfigContent}\n解析后的数据为：${PayManager.merchandiseList}\npayRequestItem: ${item}\npaymentTypeInfo: $info"
                )

                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                return@launch
            }

            try {
                // The page URL comes from info, while payid and paytype still come from the code
                // 15 config entry looked up above.
                val uriBuilder = Uri.parse(info.thirdPaymentUrl).buildUpon()
                uriBuilder.appendQueryParameter("pay_code", info.code.toString())
                uriBuilder.appendQueryParameter("pmid", info.pmId)
                uriBuilder.appendQueryParameter("money", item.orderPrice)
                uriBuilder.appendQueryParameter("couponid", item.couponId)
                uriBuilder.appendQueryParameter("sid", CDId.userSession)
                uriBuilder.appendQueryParameter("payid", paymentTypeInfo.payId.toString())
                uriBuilder.appendQueryParameter("paytype", paymentTypeInfo.payType.toString())
                uriBuilder.appendQueryParameter("ver", CDConstants.PROTOCOL_VERSION.toString())
                uriBuilder.appendQueryParameter("mt", "4")
                uriBuilder.appendQueryParameter("appver", AppInfoUtils.getVersionName(CDApplication.CONTEXT))
                uriBuilder.appendQueryParameter("x", CDConstants.PRODUCT_X)
                uriBuilder.appendQueryParameter("corever", "3")
                uriBuilder.appendQueryParameter("uniqueappid", CDConstants.UNIQUE_APP_ID)
                uriBuilder.appendQueryParameter("langid", CDLanguageBizManager.getCurrentLangId().toString())
                uriBuilder.appendQueryParameter("configver", PayConstants.RECHARGE_ITEM_CONFIG_VERSION.toString())
                uriBuilder.appendQueryParameter("payconfigid", item.payConfigId.toString())
                uriBuilder.appendQueryParameter("shopitemid", item.shopItemId)
                if (!CDConstants.getSendId().isNullOrBlank()) {
                    uriBuilder.appendQueryParameter("sendid", CDConstants.getSendId())
                }
                // Opening with startForResult lets the calling activity receive the page's result
                // under requestCode.
                CDWebViewActivity.Launcher.startForResult(activity, uriBuilder.toString(), requestCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Asks the server for a retention offer after a cancelled payment and, depending on the offer
     * type, shows a dialog that can start pay again. Error and null results are ignored.
     */
    private fun handleRechargeDetainment(
        activity: Activity,
        item: PayRequestItem,
        payType: Int,
        pageSource: String,
        bookId: String,
        activityId: String
    ) {
        CoroutineUtil.mainCoroutineScope().launch {
            val rechargeDetainmentInfo = PayManager.getRechargeDetainment(item.shopItemId,item.orderPrice,item.couponId,pageSource,bookId,activityId)


            when (rechargeDetainmentInfo) {
                is RequestResult.Success -> {
                    // A successful response with no offer shows nothing.
                    rechargeDetainmentInfo.value ?: return@launch

                    // The activity is checked again here because it may have been closed while the
                    // request was running.
                    if (activity.isFinishing || activity.isDestroyed) {
                        return@launch
                    }

                    rechargeDetainmentInfo.value?.let { info ->
                        when (info.type) {
                            // 类型1：可联系客服或重新支付
                            1 -> {
                                // runCatching keeps a dialog construction or show failure from
                                // escaping the coroutine, and the error is dropped.
                                kotlin.runCatching {
                                    val dialog = PayFailedDialog(activity)
                                    val listener = object : PayFailedDialog.PayFailedListener {
                                        override fun onContactService() {
                                            CDCustomService.showConversationView(activity)
                                            dialog.dismiss()
                                        }

                                        override fun onPay() {
                                            // 使用对应的payType调起
                                            val newItem = item.copy(paySource = info.paySource)
                                            pay(activity, newItem, payType)
                                            dialog.dismiss()
                                        }
                                    }
                                    dialog.setPayFailedListener(listener)
                                    dialog.show()
                                }
                            }
                            // 类型2、3：使用券重新支付
                            2,
                            3 -> {
                                // Offer types 2 and 3 share one dialog. Types other than 1, 2 and
                                // 3 show nothing.
                                kotlin.runCatching {
                                    val dialog = DetainmentDialog(activity)
                                    val listener = object : DetainmentDialog.EnjoyClickListener {
                                        override fun onEnjoyClick() {
                                            // 使用对应的payType调起
                                            val newItem = item.copy(couponId = info.ticketId.toString(), paySource = info.paySource)
                                            pay(activity, newItem, payType, pageSource = pageSource, bookId = bookId, activityId = activityId)
                                            dialog.dismiss()
                                        }
                                    }
                                    dialog.setCallback(listener)
                                    dialog.show()
                                    dialog.bindInfo(info)
                                }
                            }
                            else -> {}
                        }
                    }
                }

                is RequestResult.Error -> {

                }

                // A null result is handled as its own branch so that the when expression covers
                // every case.
                null -> {
                    return@launch
                }
            }
        }
    }
}
