/*
 * Wraps the Google Mobile Ads SDK: it starts the SDK, loads chapter-end native ads and rewarded
 * ads, and passes app-open ad calls to an AdMobAppOpenManager. Both loaders walk a list of ad unit
 * IDs and move to the next ID each time a load fails. Loaded ads get a paid-event listener that
 * uploads revenue through reportPaidEvent, and load and show errors go through reportAdError,
 * which drops every error until the SDK's init callback has run. When a rewarded ad grants its
 * reward, the server is told in a way chosen by afterViewObtainType, and success is broadcast over
 * LiveEventBus. init must run before the app-open methods, because appOpenManager stays null until
 * then.
 */
package com.tormelin.ereader.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.AppCommonRepository
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch
import org.json.JSONObject

object AdMobAdsUtils {

    /**
     * Created on first use. It runs the rewarded-ad loads and the reward reports to the server.
     */
    private val loaderScope by lazy { CoroutineUtil.mainCoroutineScope() }

    /**
     * Set to true only inside the SDK's initialization callback. While it is false, reportAdError
     * discards every error, so errors raised before initialization completes are never reported.
     */
    private var initialized = false

    /**
     * Holds the adapter status text built by the init callback. It is attached to every error
     * report, so each report carries the state of the mediation adapters.
     */
    private var initResult = ""

    /**
     * Stays null if init never ran or failed before construction. In that case setAppOpenUnitId
     * does nothing, isAppOpenAdAvailable returns false and showAppOpenAd completes at once.
     */
    private var appOpenManager: AdMobAppOpenManager? = null

    fun init(application: Application) {
        try {
            MobileAds.initialize(application) { initializationStatus ->
                initialized = true
                // Reset before appending, so a repeated callback does not add its text to an
                // earlier result.
                initResult = ""
                val statusMap = initializationStatus.adapterStatusMap
                for (adapterClass in statusMap.keys) {
                    // The key comes from the map's own key set, so the lookup finds an entry.
                    val status = statusMap[adapterClass]!!
                    // Each adapter adds one line that starts with a newline, so two adapters give
                    // two lines and the text begins with a line break.
                    initResult += "\n" + java.lang.String.format(
                        "Adapter name: %s, InitializationState: %s, Description: %s, Latency: %d",
                        adapterClass, status.initializationState, status.description, status.latency
                    )
                }
                Log.e("JC", "初始化AdMob SDK的结果为：" + initResult)
            }
            // Built right after initialize returns, without waiting for its callback. If
            // initialize throws, the catch swallows the error and the manager is never created.
            appOpenManager = AdMobAppOpenManager(application)
        } catch (e: Exception) {

        }
    }

    /**
     * AdMob原生广告加载
     */
    fun loadChapterEndAd(context: Context, index: Int, types: ArrayList<ChapterEndAd>, listener: NativeAdCallback) {
        try {
            // An empty list fails at once with a null error, because there is no unit ID to try.
            if (types.isEmpty()) {
                listener.onNativeAdFailed(null)
                return
            }
            // An index past the end also fails with a null error. Callers start at 0, and each
            // failed load calls this method again with index + 1.
            val info = types.getOrNull(index) ?: run {
                listener.onNativeAdFailed(null)
                return
            }
            loadChapterEndNativeAd(context, info.unitID, index, types, listener)
        } catch (e: Exception) {
            listener.onNativeAdFailed(null)
        }
    }

    /**
     * Requests one native ad for the given unit ID. A successful load goes to
     * handleNativeAdLoaded, and a failed load either falls back to the next entry or ends the
     * chain.
     */
    private fun loadChapterEndNativeAd(context: Context, adUnitId: String, index: Int, types: ArrayList<ChapterEndAd>, listener: NativeAdCallback) {
        try {
            val adLoader = AdLoader.Builder(context, adUnitId).forNativeAd { ad: NativeAd ->
                handleNativeAdLoaded(context, listener, adUnitId, ad)
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    reportAdError(adUnitId, "chapterEndNativeAd", adError)
                    Log.e("JC", "加载章末原生广告失败：$adError")
                    // With three entries, a failure at index 0 tries 1, then 2. Only the failure
                    // at index 2 (size - 1) reaches the listener, and it carries that last error.
                    if (index == types.size - 1) {
                        listener.onNativeAdFailed(adError)
                    } else {
                        loadChapterEndAd(context, index + 1, types, listener)
                    }
                }
            }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
            adLoader.loadAd(AdRequest.Builder().build())
            // The exposure is reported right after the load is requested, before any result
            // arrives, and once per attempt. A chain of three failed loads therefore reports three
            // exposures.
            val dataInfo = HashMap<String, Any>()
            dataInfo.put("position", 50350100L)
            dataInfo.put("modulename", "chapterEndNativeAd")
            dataInfo.put("type", 6)
            dataInfo.put("serial", 1)
            SensorsDataHelper.reportCDExposure(GsonUtil.toJsonStr(dataInfo))
        } catch (e: Exception) {
            listener.onNativeAdFailed(null)
        }
    }

    private fun handleNativeAdLoaded(context: Context, listener: NativeAdCallback, adUnitId: String, ad: NativeAd) {
        // Only an Activity context is checked, and any other Context skips the check. If the
        // activity is going away, the ad is destroyed and the listener gets no callback at all.
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing || context.isChangingConfigurations) {
                ad.destroy()
                return
            }
        }
        // The listener is set before the ad is handed over, so its paid events are reported under
        // this unit ID.
        ad.setOnPaidEventListener { adValue -> reportNativeAdPaid(adUnitId, ad, adValue) }
        listener.onNativeAdLoaded(ad)
    }

    private fun reportNativeAdPaid(adUnitId: String?, ad: NativeAd, adValue: AdValue) {
        // Takes the mediation adapter name from the native ad's own response info.
        reportPaidEvent(adValue, adUnitId, ad.responseInfo.mediationAdapterClassName)
    }

    /**
     * Builds one JSON event from the ad value and uploads it as a single-item list under the log
     * name "AdMobPainEvent". A null unit ID or adapter name is sent as an empty string.
     */
    fun reportPaidEvent(adValue: AdValue, adUnitId: String?, mediationAdapterClassName: String?) {
        val event = JSONObject()
        event.put("valueMicros", adValue.valueMicros)
        event.put("currencyCode", adValue.currencyCode)
        event.put("precisionType", adValue.precisionType)
        event.put("adUnitId", adUnitId ?: "")
        event.put("mediationAdapterClassName", mediationAdapterClassName ?: "")
        AppCommonRepository.uploadCommonLogAsync("AdMobPainEvent", arrayListOf(event.toString()), arrayListOf())
    }

    /**
     * onNativeAdFailed receives null when no load could start or an exception was caught.
     * Otherwise it receives the load error of the last unit tried.
     */
    interface NativeAdCallback {

        fun onNativeAdLoaded(ad: NativeAd)

        fun onNativeAdFailed(adError: LoadAdError?)

    }

    /**
     * AdMob激励广告加载
     */
    fun loadRewardAd(context: Context, ad: LocalAdMobRewardedAd, index: Int, rewardMap: HashMap<String, String>, listener: RewardAdCallback, actionParams: LocalNdActionExtraParams?) {
        try {
            val adUnitIdList = ad.adUnitIdList
            // A null or empty ID list fails with a null error before anything is requested.
            if (adUnitIdList.isNullOrEmpty()) {
                listener.onRewardedAdFailed(null)
                return
            }
            val adUnitId = adUnitIdList.getOrNull(index)
            // A blank entry fails the whole chain at that index; the code does not skip it and try
            // the next one.
            if (adUnitId.isNullOrBlank()) {
                listener.onRewardedAdFailed(null)
                return
            }
            handleLoadRewardAd(context, adUnitId, ad, index, rewardMap, listener, actionParams)
        } catch (e: Exception) {
            listener.onRewardedAdFailed(null)
        }
    }

    /**
     * The request and the exposure report run inside a coroutine on loaderScope. An exception
     * thrown there reports a null failure to the listener.
     */
    private fun handleLoadRewardAd(context: Context, adUnitId: String, ad: LocalAdMobRewardedAd, index: Int, rewardMap: HashMap<String, String>, listener: RewardAdCallback, actionParams: LocalNdActionExtraParams?) {
        loaderScope.launch {
            try {
                val adRequest = AdRequest.Builder().build()
                RewardedAd.load(context, adUnitId, adRequest,
                    object : RewardedAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            reportAdError(adUnitId, "rewardAd", adError)
                            Log.e("JC", "加载激励广告失败：$adError")
                            // Compares against the current size of the ad's ID list. The last
                            // index hands the error to the listener; any other index goes back
                            // through loadRewardAd, which checks the next ID.
                            if (index == ad.adUnitIdList.size - 1) {
                                listener.onRewardedAdFailed(adError)
                            } else {
                                loadRewardAd(context, ad, index + 1, rewardMap, listener, actionParams)
                            }
                        }

                        override fun onAdLoaded(rewardedAd: RewardedAd) {
                            Log.e("JC", "激励广告加载成功：" + "Banner adapter class name:" + rewardedAd.responseInfo.mediationAdapterClassName)
                            // Paid events use the loaded ad's own unit ID, not the adUnitId that
                            // was requested.
                            rewardedAd.setOnPaidEventListener { adValue ->
                                reportPaidEvent(adValue, rewardedAd.adUnitId, rewardedAd.responseInfo.mediationAdapterClassName)
                            }
                            listener.onRewardedAdLoaded(rewardedAd)
                        }
                    })
                val dataInfo = HashMap<String, Any>()
                dataInfo.put("position", 50350200L)
                // If actionParams or its exposure key is null, the module name is sent as an empty
                // string.
                val modulename = actionParams?.watchRewardAdExposureKey ?: ""
                dataInfo.put("modulename", modulename)
                dataInfo.put("type", 6)
                dataInfo.put("serial", 2)
                SensorsDataHelper.reportCDExposure(GsonUtil.toJsonStr(dataInfo))
            } catch (e: Exception) {
                listener.onRewardedAdFailed(null)
            }
        }
    }

    interface RewardAdCallback {

        fun onRewardedAdLoaded(Ad: RewardedAd)

        fun onRewardedAdFailed(adError: LoadAdError?)

    }

    /**
     * Sets the full-screen callback before calling show. When the ad appears, it reports the same
     * exposure fields as the load step, so an ad that is loaded and then shown produces two
     * exposure reports.
     */
    fun showRewardAd(rewardedAd: RewardedAd, adUnitId: String, activity: Activity, ad: LocalAdMobRewardedAd, rewardMap: HashMap<String, String>, actionParams: LocalNdActionExtraParams?) {
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            // A show failure is only reported and logged; the caller receives no signal.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                reportAdError(adUnitId, "rewardAd", adError)
                Log.e("JC", "显示激励广告失败：$adError")
            }

            override fun onAdDismissedFullScreenContent() {

            }

            override fun onAdShowedFullScreenContent() {
                val dataInfo = HashMap<String, Any>()
                dataInfo.put("position", 50350200L)
                val modulename = actionParams?.watchRewardAdExposureKey ?: ""
                dataInfo.put("modulename", modulename)
                dataInfo.put("type", 6)
                dataInfo.put("serial", 2)
                SensorsDataHelper.reportCDExposure(GsonUtil.toJsonStr(dataInfo))
            }
        }
        // Only this reward callback leads to the server report. Dismissing the ad without earning
        // the reward reports nothing.
        rewardedAd.show(activity) { rewardItem ->
            onUserEarnedReward(adUnitId, ad, rewardMap, actionParams, rewardItem)
        }
    }

    /**
     * The amount and type in rewardItem are not used.
     */
    private fun onUserEarnedReward(adUnitId: String, ad: LocalAdMobRewardedAd, rewardMap: HashMap<String, String>, actionParams: LocalNdActionExtraParams?, rewardItem: RewardItem) {
        handleReportRewardAdSuccess(adUnitId, ad, rewardMap, actionParams)
    }

    /**
     * Branches on afterViewObtainType. "3" reports the unit, book, chapter and config IDs; "4"
     * sends rewardMap. Any other value makes no server call and sends no notification.
     */
    private fun handleReportRewardAdSuccess(adUnitId: String, ad: LocalAdMobRewardedAd, rewardMap: HashMap<String, String>, actionParams: LocalNdActionExtraParams?) {
        if (ad.afterViewObtainType == "3") {
            loaderScope.launch {
                val activitiesRepository = ActivitiesManager.getActivitiesRepository()
                val bookId = ad.bookId
                val chapterId = ad.chapterId
                val admobConfigId = ad.admobConfigId
                val result = activitiesRepository.reportAdvertiseType3(adUnitId, bookId, chapterId, admobConfigId)
                // A success shows the server's description as a toast when it is not blank.
                if (result is RequestResult.Success) {
                    val description = result.description
                    if (!description.isNullOrBlank()) {
                        ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, description)
                    }
                    if (result.value != null) {
                        val rewardChapterIds = result.value!!.rewardChapterIds
                        if (!rewardChapterIds.isNullOrBlank()) {
                            // A comma list like "101,102" gives two chapter entries, each marked
                            // unlocked by the ad, added under ad.bookId.
                            val rewardChapterIdsList = rewardChapterIds.split(",")
                            if (rewardChapterIdsList.isNotEmpty()) {
                                rewardChapterIdsList.forEach {
                                    val info = LocalPurchasedChapterInfo(
                                        chapterId = it,
                                        type = LocalPurchasedChapterInfo.TYPE_WATCH_AD,
                                        valid = true
                                    )
                                    // Each chapter is added under ad.bookId, not under a book ID
                                    // taken from the server result.
                                    ChapterUtil.addChapterInfo(
                                        ad.bookId,
                                        info
                                    )
                                }
                            }
                        }
                    }
                    // Runs on every success, whether or not any chapters were unlocked.
                    notifyRewardSuccess(actionParams)
                } else if (result is RequestResult.Error) {
                    val exception = result.exception
                    // On failure, only a non-blank exception message is shown; nothing is
                    // broadcast.
                    if (exception != null) {
                        if (!exception.message.isNullOrBlank()) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, exception.message!!)
                        }
                    }
                }
            }
        } else if (ad.afterViewObtainType == "4") {
            loaderScope.launch {
                val activitiesRepository = ActivitiesManager.getActivitiesRepository()
                // rewardMap is sent to the server unchanged.
                val result = activitiesRepository.reportAdvertiseType4(rewardMap)
                if (result is RequestResult.Success) {
                    val description = result.description
                    if (!description.isNullOrBlank()) {
                        ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, description)
                    }
                    notifyRewardSuccess(actionParams)
                } else if (result is RequestResult.Error) {

                }
            }
        }
    }

    private fun notifyRewardSuccess(actionParams: LocalNdActionExtraParams?) {
        // If target is "bookshelf", only the bookshelf event is posted. Any other target, or a
        // null one, posts the freeze flag and the bookshelf task update instead. The freeze flag
        // is true when actionParams or its field is null. The web view event is posted in every
        // case.
        val target = actionParams?.watchRewardAdTarget ?: ""
        if (target == "bookshelf") {
            LiveEventBus.get<Unit>("watchRewardAdReportSuccessTargetBookshelf").post(Unit)
        } else {
            val needFreeze = actionParams?.watchRewardAdNeedFreeze ?: true
            LiveEventBus.get<Boolean>("watchRewardAdReportSuccess").post(needFreeze)
            LiveEventBus.get<Unit>("notifyBookshelfWatchAdTaskUpdate").post(Unit)
        }
        LiveEventBus.get<Unit>("webViewWatchRewardAdReportSuccess").post(Unit)
    }

    /**
     * AdMob开屏广告
     */
    fun setAppOpenUnitId(adUnitId: String) {
        // If init has not created the manager, both calls here do nothing.
        appOpenManager?.setAdUnitId(adUnitId)
        // The first ad loads now, so the start can show it (a show with none ready only starts a load).
        appOpenManager?.loadAd(CDApplication.CONTEXT)
    }

    fun isAppOpenAdAvailable(): Boolean {
        // Returns false when there is no manager.
        return appOpenManager?.isAdAvailable() ?: false
    }

    fun showAppOpenAd(activity: Activity, listener: AdMobAppOpenManager.AdShowCallback) {
        val manager = appOpenManager
        // Without a manager, onComplete is called at once, so the caller's flow continues as if
        // the ad had finished.
        if (manager == null) {
            listener.onComplete()
            return
        }
        manager.showAdIfAvailable(activity, listener)
    }

    /**
     * Takes the base AdError type, so it accepts both load errors and show errors.
     */
    fun reportAdError(adUnitId: String?, adType: String?, adError: AdError) {
        if (!initialized) return

        try {
            // Known, expected errors are not reported
            if (adError.message.contains("The ad has already been shown")
                || adError.message.contains("Invalid template ID")
                || adError.message.contains("The ad can not be shown when app is not in foreground")) return

            // The code and message go into the data map; the full error text is sent as the main
            // message, and the SDK init result is attached. Any exception while reporting is
            // swallowed.
            val data = HashMap<String, Any>()
            data["bizErrorCode"] = adError.code
            data["bizErrorMessage"] = adError.message
            SensorsDataHelper.reportAppClientBiz(
                "AdMobAdError",
                adError.toString(),
                adUnitId ?: "",
                adType ?: "",
                "AdMob SDK 初始化结果：${initResult}", data)
        } catch (e: Exception) {

        }
    }

}
