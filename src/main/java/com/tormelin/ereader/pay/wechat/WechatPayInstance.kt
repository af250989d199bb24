/*
 * Starts a WeChat app payment and reports the outcome to a caller's IPayCallback. pay() stores the
 * callback, parses and validates the order parameter, lazily creates and registers the IWXAPI,
 * checks that WeChat is present and recent enough, and sends a PayReq. The result arrives later
 * through WechatPayActivity, which calls handleResultCallback. The callback is cleared after every
 * report so a stale one is not invoked again.
 */
package com.tormelin.ereader.pay.wechat

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.pay.base.IPayCallback
import com.tormelin.ereader.pay.base.IPayInstance
import com.tormelin.ereader.pay.base.impl.PayCreateOrderResult
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 *Package : com.tormelin.ereader.pay.wechat
 */
@Route(path = "/cd_pay_wechat/pay")
internal class WechatPayInstance : IPayInstance() {
    /**
     * Created on the first pay() call that passes validation and reused afterwards.
     * WechatPayActivity reads it through getWXApi to route SDK intents.
     */
    private var mWXApi: IWXAPI? = null

    private var mPayCallback: IPayCallback? = null
    /**
     * Overwritten with item.orderPrice on each pay() call.
     */
    var price: String = "0"


    fun handleResultCallback(code: Int, msg: String?) {
        // Maps the WeChat errCode: 0 means success and -2 means cancel. Both -1 and every other
        // code are reported as failures, with the message or an empty string. For example, the
        // activity's code 1000 lands in the else branch.
        when (code) {
            -1 -> {
                mPayCallback?.failed(code, msg ?: "")
            }
            -2 -> {
                mPayCallback?.cancel()
            }
            0 -> {
                mPayCallback?.success()
            }
            else -> {
                mPayCallback?.failed(code, msg ?: "")
            }
        }

        // Cleared so that a later or duplicate response cannot report into this payment's callback
        // again.
        mPayCallback = null
    }

    override fun pay(activity: Activity, item: PayRequestItem, result: PayCreateOrderResult, callback: IPayCallback?) {
        price = item.orderPrice
        mPayCallback = callback
        // Both invalid-parameter paths report 1002 and drop the callback before returning.
        if (result.parameter.isNullOrEmpty()) {
            mPayCallback?.failed(
                1002,
                CDApplication.RESOURCE_CONTEXT.getString(R.string.pay_order_illegal_argument)
            )
            mPayCallback = null
            return
        }

        val wxPayInfo = GsonUtil.fromJsonStr(result.parameter, WechatPayInfo::class.java)
        if (wxPayInfo == null || wxPayInfo.isParamsIllegal()) {
            mPayCallback?.failed(
                1002,
                CDApplication.RESOURCE_CONTEXT.getString(R.string.pay_order_illegal_argument)
            )
            mPayCallback = null
            return
        }
        if (mWXApi == null) {
            // The app id registered here comes from the first valid order. Later calls reuse this
            // instance without registering again.
            mWXApi = WXAPIFactory.createWXAPI(CDApplication.CONTEXT, null).also {
                it.registerApp(wxPayInfo.appId)
            }
        }

        // WeChat must be installed and new enough to support payment requests
        if (mWXApi?.isWXAppInstalled != true
            || mWXApi?.wxAppSupportAPI ?: 0 < 0x22000001) {
            // Code 1001 covers both a missing app and one whose supported API level is too low.
            mPayCallback?.failed(
                1001,
                CDApplication.RESOURCE_CONTEXT.getString(R.string.wechat_pay_not_installed)
            )
            mPayCallback = null
            return
        }


        val request = PayReq().apply {
            appId = wxPayInfo.appId
            partnerId = wxPayInfo.partnerId
            prepayId = wxPayInfo.prePayId
            packageValue = wxPayInfo.packageValue
            nonceStr = wxPayInfo.nonceStr
            timeStamp = wxPayInfo.timestamp
            sign = wxPayInfo.sign
        }
        // Nothing is returned here. The outcome comes back later through WechatPayActivity.onResp.
        mWXApi?.sendReq(request)
    }

    fun getWXApi(): IWXAPI? {
        return mWXApi
    }
}
