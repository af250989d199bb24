// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: the load result of a full-screen ad (interstitial,
// rewarded, app open): the ad, or the load error.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
