/*
 * Starts the analytics SDK and remote config, and turns one fetched remote setting into a
 * host-to-retry-host map for the HTTP layer. setupUmeng registers the listener. When a fetch
 * completes, the listener activates the config, and once activation completes, applyRetryHosts
 * reads and parses it. In setupUmeng, full initialization waits for privacy consent except in the
 * abroad build.
 */
package com.tormelin.ereader.util

import android.content.Context
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader3.R
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import com.umeng.commonsdk.UMConfigure

object UmengSetup {
    /**
     * Fetching and applying are two steps: onFetchComplete activates the fetched values, and
     * onActiveComplete applies them once activation finishes.
     */
    class UmengConfigListener : OnConfigStatusChangedListener {
        override fun onActiveComplete() {
            applyRetryHosts()
        }

        override fun onFetchComplete() {
            UMRemoteConfig.getInstance().activeFetchConfig()
        }
    }

    // 远程配置格式：host1=retryHost1;host2=retryHost2
    fun applyRetryHosts() {
        val configKey = "retry_host_config"
        val hostConfig = UMRemoteConfig.getInstance().getConfigValue(configKey)
        // A missing or blank value returns before setRetryHostMap, so the HTTP layer's retry hosts
        // are left as they were.
        if(hostConfig.isNullOrBlank()) {
            return
        }
        val hostMap = HashMap<String, String>()
        // Example: "a.com=b.com;c.com=d" gives {a.com→b.com, c.com→d}, while items like "x" or
        // "a=b=c" are skipped because the split must give exactly two parts.
        val list = hostConfig.split(";")
        if(list.isNotEmpty()) {
            list.forEach { item ->
                try {
                    val keyValue = item.split("=")
                    if(keyValue.isNotEmpty() && keyValue.size == 2) {
                        hostMap[keyValue[0]] = keyValue[1]
                    }
                } catch (_: Exception) {
                }
            }
        }
        // Reached with whatever parsed, which is an empty map if no item had exactly one '='.
        CDHttpRequest.setRetryHostMap(hostMap)
    }

    fun setupUmeng(context: Context) {
        val appKey = context.getString(R.string.umeng_app_key)
        val messageSecret = context.getString(R.string.umeng_message_secret)

        val instance = UMRemoteConfig.getInstance().apply {
            // 设置 Remote Config 相关参数
            setConfigSettings(
                RemoteConfigSettings.Builder()
                    .setAutoUpdateModeEnabled(true)
                    .build()
            )

            // 设置监听 Remote Config 事件的回调
            setOnNewConfigfecthed(UmengConfigListener())

        }

        // preInit runs in every build; only the init calls below depend on region and consent.
        UMConfigure.preInit(context, appKey, CDConstants.CHANNEL)

        if (CDConstants.IS_ABROAD) {
            //国外版本直接初始化
            UMConfigure.init(context, appKey, CDConstants.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, messageSecret)
        }else{
            //国内版本需要同意隐私政策后才初始化
            if (SettingsPreferencesHelper.isAgreedPrivacy){
                // Without consent nothing is initialized here, whereas initUmengSdk runs the full
                // init with no consent check.
                UMConfigure.init(context, appKey, CDConstants.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, messageSecret)
            }
        }

        //修改为AUTO模式无需使用setPageName()进行单独的页面采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    fun initUmengSdk(context: Context){
        val appKey = context.getString(R.string.umeng_app_key)
        val messageSecret = context.getString(R.string.umeng_message_secret)
        UMConfigure.init(
            context,//上下文
            appKey,//appKey
            CDConstants.CHANNEL,//渠道
            UMConfigure.DEVICE_TYPE_PHONE,//设备类型
            messageSecret//安全密钥
        )
    }


}
