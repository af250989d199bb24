// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: what its full-screen formats
// (interstitial, rewarded, app open) share. show reports "showed" then "dismissed" to the FullScreenContentCallback
// (a rewarded ad hands over its reward in between); a second show reports the SDK's "already shown" failure.
package com.google.android.gms.ads;

import java.util.function.Consumer;

public abstract class FullScreenStandInAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenStandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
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

    /**
     * Nothing goes on screen. "Showed", the reward and "dismissed" are queued back to back on the
     * main thread, so dismissal follows at once, while the SDK's ad stays up until the user closes
     * it.
     */
    protected void showStandIn(Runnable whileShowing) {
        if (shown) {
            report(callback -> callback.onAdFailedToShowFullScreenContent(StandInAds.adReused()));
            return;
        }
        shown = true;
        report(FullScreenContentCallback::onAdShowedFullScreenContent);
        if (whileShowing != null) {
            StandInAds.post(whileShowing);
        }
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
