// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: an app open ad. load delivers
// a placeholder ad (a blank ad unit ID fails instead); show(activity) reports "showed" then "dismissed" to the
// FullScreenContentCallback, and a second show reports the SDK's "already shown" failure.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAds;

import java.util.function.Consumer;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoadCallback loadCallback) {
        StandInAds.post(() -> {
            if (StandInAds.isBlank(adUnitId)) {
                loadCallback.onAdFailedToLoad(StandInAds.invalidRequest());
            } else {
                loadCallback.onAdLoaded(new AppOpenAd(adUnitId));
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void show(Activity activity) {
        if (shown) {
            report(callback -> callback.onAdFailedToShowFullScreenContent(StandInAds.adReused()));
            return;
        }
        shown = true;
        report(FullScreenContentCallback::onAdShowedFullScreenContent);
        report(FullScreenContentCallback::onAdDismissedFullScreenContent);
    }

    private void report(Consumer<FullScreenContentCallback> event) {
        StandInAds.post(() -> {
            if (fullScreenContentCallback != null) {
                event.accept(fullScreenContentCallback);
            }
        });
    }
}
