// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: banner and native load events.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's click, impression, open and close callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
