/*
 * Application class that wraps its base context in the chosen language before anything else runs.
 * In the main process it then sets up constants, ids, the shared component config, HTTP hooks,
 * analytics, push handling, image loading and lifecycle observers in a fixed order. Other
 * processes only start the Umeng push route, and only when not abroad. Customer-service events go
 * to the event bus or open a web activity, and pushes arriving on the bus are dispatched through a
 * companion helper.
 */
package com.tormelin.ereader

import android.content.Context
import android.content.Intent

import androidx.lifecycle.ProcessLifecycleOwner

import coil.Coil
import coil.ImageLoader
import coil.util.CoilUtils

import com.bumptech.glide.Glide
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.core.CDRouter
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.CDHttpErrorReportInterceptor
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.component.util.AppInfoUtils
import com.tormelin.ereader.pay.base.PayConstants
import com.tormelin.ereader.push.base.PushMessage
import com.tormelin.ereader.service.provider.LiveEventBusConstants
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.ApiMonitorEventListener
import com.tormelin.ereader.core.business.ForegroundTracker
import com.tormelin.ereader.core.business.CDAppProcessLifecycleObserver
import com.tormelin.ereader.util.PushMessageHandlerUtil
import com.tormelin.ereader.util.ReaderServiceInitializer
import com.tormelin.ereader.util.UmengSetup
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.R
import com.jeremyliao.liveeventbus.LiveEventBus

import okhttp3.OkHttpClient

import com.tormelin.ereader.RxErrorHandlerSetup

class ReaderApplication : CDApplication() {

    /**
     * Each module starts by navigating to its route path. The base reporter always starts, while
     * the Firebase, Facebook and Kochava reporters and Firebase push start only when IS_ABROAD is
     * true.
     */
    fun initRouters() {
        CDRouter.navigation("/cd_report_base/init")
        if (CDConstants.IS_ABROAD) {
            CDRouter.navigation("/cd_report_firebase/init")
            CDRouter.navigation("/cd_report_facebook/init")
            CDRouter.navigation("/cd_report_kochava/init")
        }
        if (CDConstants.IS_ABROAD) {
            CDRouter.navigation("/cd_push_firebase/init")
        }
    }

    fun initImageLoading() {
        // Any failure is swallowed, so startup continues without this custom Coil loader.
        try {
            // Coil gets its own OkHttp client with a disk cache from CoilUtils, separate from
            // Glide's client.
            val okHttpClient: OkHttpClient = OkHttpClient.Builder()
                .cache(CoilUtils.createDefaultCache(this))
                .build()
            ImageLoader.Builder(this)
                .crossfade(false)
                .okHttpClient(okHttpClient)
                .build().run {
                    Coil.setImageLoader(this)
                }
        } catch (e: Exception) {
        }
    }

    override fun attachBaseContext(base: Context) {
        // ensureContext gets the raw base context before the language manager is initialized with
        // it.
        ensureContext(base)
        val ldManager = CDLanguageBizManager
        ldManager.init(base)
        // setAppLanguage returns a context set to the chosen language. That context, not base,
        // goes to the resource manager and to super, so app resources follow the chosen language.
        val context = ldManager.setAppLanguage(base)
        CDLanguageResourceManager.init(
            context,
            ldManager.getSupportedLocales(),
            ldManager.getBuiltInLocale(),
            true
        )
        super.attachBaseContext(context)
    }

    override fun onCreate() {
        super.onCreate()
        // The Rx error handler is installed before the process check, so every process gets it.
        RxErrorHandlerSetup.setup {
            logRxError(it)
        }
        // Only the main process runs the full setup. Constants and ids are initialized first
        // because the config below reads them.
        if (AppInfoUtils.isMainProcess(applicationContext)) {
            CDConstants.init(this)
            PayConstants.init(this)
            CDId.init()
            try {
                // If wrapping fails, the stack trace is printed and RESOURCE_CONTEXT keeps
                // whatever value it had.
                RESOURCE_CONTEXT = CDLanguageResourceManager.wrapRestringContext(CONTEXT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Missing user fields become empty strings, so the config gets "" rather than null
            // when no user is present.
            val compConfig = CDComponentConfigs()
                .setAppId(CDConstants.UNIQUE_APP_ID)
                .setAppKey(CDConstants.APP_KEY)
                .setProductX(CDConstants.PRODUCT_X)
                .setCoreVersion("3")
                .setLangId(CDLanguageBizManager.getCurrentLangId())
                .setChannel(CDConstants.CHANNEL)
                .setGuid(CDId.guid)
                .setXguid(CDId.xguid)
                .setSid(CDId.userSession)
                .setUserId(UserManager.user?.userId?.toString() ?: "")
                .setUserNickname(UserManager.user?.nickname ?: "")
                .setUserHeadUrl(UserManager.user?.headImgUrl ?: "")
                .setUserHeadFrameUrl(UserManager.user?.headFrameUrl ?: "")
                .setHttpBaseUrl(CDConstants.BASE_URL)
                .setServerProtocolVersion(CDConstants.PROTOCOL_VERSION)
            CDComponent.init(this, compConfig, false)
            CDCustomService.init(getString(R.string.cdc_cs_api_domain), customServiceListener)
            CDHttpRequest.setDebug(false)
            CDHttpRequest.addInterceptor(CDHttpErrorReportInterceptor())
            CDHttpRequest.setEventListenerFactory(ApiMonitorEventListener.FACTORY)
            // Because && binds tighter than ||, this is abroad OR (simplified Chinese AND privacy
            // agreed). For example, an abroad build without privacy consent still starts
            // analytics, but a Chinese build without consent does not.
            if (CDConstants.IS_ABROAD || CDConstants.isSimplifiedChinese() && SettingsPreferencesHelper.isAgreedPrivacy) {
                SensorsDataHelper.init(this, false)
            }
            // observeForever has no lifecycle owner, so this observer lives as long as the process
            // and dispatches each PushMessage it receives.
            LiveEventBus.get("pushMessageReceived", PushMessage::class.java)
                .observeForever { pushMessage: PushMessage ->
                    handlePushMessage(this, pushMessage)
                }
            UmengSetup.setupUmeng(this)
            initRouters()
            initImageLoading()
            ReaderServiceInitializer.initializeServices()
            AdMobAdsUtils.init(this)
            ProcessLifecycleOwner.get().lifecycle.addObserver(CDAppProcessLifecycleObserver())
            registerActivityLifecycleCallbacks(ForegroundTracker())
        } else {
            // Non-main processes start only Umeng push, and only in the non-abroad build.
            if (!CDConstants.IS_ABROAD) {
                CDRouter.navigation("/cd_push_umeng/init")
            }
        }
    }

    /** The chat's unread count goes to the bus; its links and help button open as web pages. */
    private val customServiceListener = object : CDCustomService.OnCustomServiceListener {
        override fun onUnreadMessage(unreadCount: Int) {
            LiveEventBus.get(LiveEventBusConstants.SHOW_CUSTOM_SERVICE_UNREAD_TIP, Int::class.java).post(unreadCount)
        }

        override fun onContactServiceBtnClick() {}

        override fun onLinkClick(url: String) = openWebPage(url)

        override fun openHelpView() = openWebPage(AppBizUtils.getHelpCenterUrl())
    }

    private fun openWebPage(url: String) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        startActivity(Intent(this, CDWebViewActivity::class.java).putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onTrimMemory(level: Int) {
        // Glide is always trimmed at TRIM_MEMORY_MODERATE whatever level arrives, and the
        // superclass still receives the real level.
        Glide.get(applicationContext).onTrimMemory(TRIM_MEMORY_MODERATE)
        super.onTrimMemory(level)
    }

    companion object {
        private fun handlePushMessage(
            application: ReaderApplication,
            pushMessage: PushMessage
        ) {
            PushMessageHandlerUtil.dispatchPushAction(application, pushMessage)
        }

        private fun logRxError(throwable: Throwable?) {
            // A null throwable is ignored; otherwise the error is only printed.
            throwable?.printStackTrace()
        }
    }
}
