// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: an app open ad. load delivers
// a placeholder ad (a blank ad unit ID fails instead); show(activity) reports "showed" then "dismissed" to the
// FullScreenContentCallback, and a second show reports the SDK's "already shown" failure.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenStandInAd;
import com.google.android.gms.ads.StandInAds;

public class AppOpenAd extends FullScreenStandInAd {
    /**
     * Only the portrait constant; the SDK also has APP_OPEN_AD_ORIENTATION_LANDSCAPE.
     */
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The orientation and the request are ignored, while the SDK's load uses both.
     */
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

    public void show(Activity activity) {
        showStandIn(null);
    }
}
