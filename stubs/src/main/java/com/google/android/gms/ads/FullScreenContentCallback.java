// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: events of a shown full-screen ad. The stand-in's
// show() reports "showed" and then "dismissed"; showing an ad a second time reports the failure the SDK reports.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdClicked and onAdImpression callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
