/*
 * Keeps a single AdMob app-open ad loaded and shows it when the app process returns to the
 * foreground. The constructor registers this object for both activity callbacks and process
 * lifecycle events. onActivityStarted records the activity to show over, and the process onStart
 * calls showAdIfAvailable for it. Loading and showing share appOpenAd, isLoadingAd, isShowingAd
 * and loadTime, and each dismissal or show failure clears the ad and starts the next load.
 * setAdUnitId must be called with a non-empty id before any load can start.
 */
package com.tormelin.ereader.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tormelin.ereader.core.business.SensorsDataHelper;
import com.tormelin.ereader.core.util.GsonUtil;
import com.tormelin.ereader.ui.activity.SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdMobAppOpenManager implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Empty until setAdUnitId is called; loadAd does nothing while it is empty.
     */
    public String adUnitId = "";
    public AppOpenAd appOpenAd = null;
    public boolean isLoadingAd = false;
    public boolean isShowingAd = false;
    /**
     * Milliseconds since the epoch when appOpenAd was loaded; used by the 4-hour freshness check.
     */
    public long loadTime = 0;
    /**
     * Latest started activity, left unchanged while an ad is showing.
     */
    public Activity currentActivity;

    public AdMobAppOpenManager(Application myApplication) {
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public interface AdShowCallback {
        void onComplete();
    }

    /**
     * Runs callback once the ad flow ends: immediately when no fresh ad exists, or on dismissal or
     * show failure. When an ad is already showing it returns without calling callback.
     */
    public void showAdIfAvailable(@NonNull final Activity activity, @NonNull AdShowCallback callback) {
        if (isShowingAd) {
            Log.e("JC", "开屏广告：The app open ad is already showing.");
            return;
        }

        if (!isAdAvailable()) {
            Log.e("JC", "开屏广告：The app open ad is not ready yet.");
            callback.onComplete();
            // Starts a load for a later request; no ad is shown for this one.
            loadAd(activity);
            return;
        }

        Log.e("JC", "开屏广告：Will show ad.");

        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Cleared so isAdAvailable becomes false and the load below is allowed to
                        // fetch a replacement.
                        appOpenAd = null;
                        isShowingAd = false;

                        Log.e("JC", "开屏广告：onAdDismissedFullScreenContent.");

                        callback.onComplete();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        isShowingAd = false;

                        Log.e("JC", "开屏广告：onAdFailedToShowFullScreenContent: " + adError.toString());
                        AdMobAdsUtils.INSTANCE.reportAdError(adUnitId, "splashAd", adError);

                        callback.onComplete();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.e("JC", "开屏广告：onAdShowedFullScreenContent.");

                        // Exposure report for the show, with serial 2; the load request in loadAd
                        // reports the same fields with serial 1.
                        Map<String, Object> extras = new HashMap<>();
                        extras.put("position", 80020000L);
                        extras.put("modulename", "splashAd");
                        extras.put("type", 6);
                        extras.put("serial", 2);
                        SensorsDataHelper.INSTANCE.reportCDExposure(GsonUtil.INSTANCE.toJsonStr(extras), new ArrayList<>());
                    }
                });
        // Set before show so any call that arrives while the ad is on screen returns at the first
        // check.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    public boolean isShowingAd() {
        return isShowingAd;
    }

    /**
     * Returns early while a load is in flight or a fresh ad is held, so at most one ad is
     * requested at a time.
     */
    public final void loadAd(Context context) {
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        // Set before the asynchronous load so repeated calls return until onAdLoaded or
        // onAdFailedToLoad clears it.
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                context, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final AppOpenAd ad) {
                        Log.e("JC", "开屏广告：onAdLoaded.");

                        appOpenAd = ad;
                        isLoadingAd = false;
                        // Stamps the load time that wasLoadedWithinHours measures from.
                        loadTime = (new Date()).getTime();

                        ad.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                AdMobAdsUtils.INSTANCE.reportPaidEvent(adValue, ad.getAdUnitId(), ad.getResponseInfo().getMediationAdapterClassName());
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("JC", "开屏广告：onAdFailedToLoad: " + loadAdError.toString());

                        // Clearing the flag lets the next loadAd call retry; nothing here retries
                        // automatically.
                        isLoadingAd = false;
                        AdMobAdsUtils.INSTANCE.reportAdError(adUnitId, "splashAd", loadAdError);
                    }
                }
        );

        // Reported as soon as the request is issued, before the load outcome is known.
        Map<String, Object> extras = new HashMap<>();
        extras.put("position", 80020000L);
        extras.put("modulename", "splashAd");
        extras.put("type", 6);
        extras.put("serial", 1);
        SensorsDataHelper.INSTANCE.reportCDExposure(GsonUtil.INSTANCE.toJsonStr(extras), new ArrayList<>());
    }

    public final boolean isAdAvailable() {
        // An ad is usable only while it is held and was loaded under 4 hours ago; an older one
        // counts as unavailable, which also lets loadAd replace it.
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    public final boolean wasLoadedWithinHours(long hours) {
        // Example: hours 4 gives 14,400,000 ms. An ad loaded 3 h ago (10,800,000 ms) passes, while
        // one loaded exactly 4 h ago fails because the comparison is strict.
        long dateDifference = (new Date()).getTime() - loadTime;
        long hoursInMilliseconds = hours * 3_600_000L;
        return dateDifference < hoursInMilliseconds;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Not updated during an ad, so activities started while it is on screen are not recorded
        // as the target.
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Log.e("JC", "AdMob-AppOpenAd-LifecycleObserver-onStart");
        // Skipped when no activity has started yet or the current one is SplashActivity; the empty
        // callback means nothing follows the ad on this path.
        if (currentActivity != null && !(currentActivity instanceof SplashActivity)) {
            showAdIfAvailable(currentActivity, new AdShowCallback() {
                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }
}
