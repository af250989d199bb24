/*
 * Receives WeChat SDK callbacks on an Activity. Each incoming intent is handed to the IWXAPI held
 * by the WechatPayInstance that the router resolves for "/cd_pay_wechat/pay". The SDK then calls
 * onResp, which forwards the result code to that instance and closes the activity. If no API can
 * be obtained, the activity finishes at once.
 */
package com.tormelin.ereader.pay.wechat

import com.alibaba.android.arouter.launcher.ARouter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 *Package : com.tormelin.ereader.pay.wechat
 */
internal class WechatPayActivity : Activity(), IWXAPIEventHandler {

    private fun handleWechatIntent(intent: Intent?) {
        // A routing failure or a failed cast yields null instead of crashing. The API is also null
        // until WechatPayInstance.pay() has created it.
        var wxApi =
            try {
                (ARouter.getInstance().build("/cd_pay_wechat/pay").navigation() as WechatPayInstance)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }?.getWXApi()

        if (wxApi == null) {
            finish()
        } else {
            wxApi.handleIntent(intent, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWechatIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        PushAutoTrackHelper.onNewIntent(this, intent)
        super.onNewIntent(intent)
        // setIntent keeps getIntent() in step with the newest intent rather than the one that
        // first launched the activity.
        setIntent(intent)
        handleWechatIntent(intent)
    }

    override fun onResp(resp: BaseResp?) {
        val pay = try {
            (ARouter.getInstance().build("/cd_pay_wechat/pay").navigation() as WechatPayInstance)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // A pay response passes the SDK's errCode and errStr through. Any other response type
        // reports code 1000 with an empty message, which handleResultCallback routes to failed.
        // With no instance, nothing is reported.
        if (resp!!.type == ConstantsAPI.COMMAND_PAY_BY_WX && pay != null) {
            (pay as WechatPayInstance).handleResultCallback(resp.errCode, resp.errStr)
        } else if(pay != null){
            (pay as WechatPayInstance).handleResultCallback(1000, "")
        }

        // The activity closes after the response is handled, whatever its type.
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }
}
