package com.tormelin.ereader.util

import android.content.Context
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.sharedprefs.AppPrefs
import com.tormelin.ereader3.R
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object UmengHelper {

    fun preInit(context: Context) {
        val appKey = context.getString(R.string.umeng_app_key)
        val pushSecret = context.getString(R.string.umeng_message_secret)
        // preInit always runs, but full init happens only abroad or once the user agreed to the
        // privacy policy; otherwise initSdk must be called later to start collection.
        UMConfigure.preInit(context, appKey, CDConstants.CHANNEL)
        if (CDConstants.IS_ABROAD) {
            // 国外环境直接调用umeng初始化
            UMConfigure.init(context, appKey, CDConstants.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
        } else if (AppPrefs.isAgreedPrivacy) {
            // 国内环境需满足该偏好设置才初始化umeng
            UMConfigure.init(context, appKey, CDConstants.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
        }

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    /**
     * Unconditional init, for the path where preInit skipped it because the preference was not yet
     * set.
     */
    fun initSdk(context: Context) {
        val appKey = context.getString(R.string.umeng_app_key)
        val pushSecret = context.getString(R.string.umeng_message_secret)
        UMConfigure.init(context, appKey, CDConstants.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
    }
}
