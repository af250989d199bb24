// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: an interstitial ad. load delivers
// a placeholder ad (a blank ad unit ID fails instead); show(activity) reports "showed" then "dismissed" to the
// FullScreenContentCallback, and a second show reports the SDK's "already shown" failure.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenStandInAd;
import com.google.android.gms.ads.StandInAds;

public class InterstitialAd extends FullScreenStandInAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Nothing is fetched: the request is ignored, and any non-blank unit ID loads a placeholder.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        StandInAds.post(() -> {
            if (StandInAds.isBlank(adUnitId)) {
                loadCallback.onAdFailedToLoad(StandInAds.invalidRequest());
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void show(Activity activity) {
        showStandIn(null);
    }
}
