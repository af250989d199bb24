// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: not an SDK class, the stand-in's own
// helpers shared by its formats. Like the SDK, the stand-in reports loads and ad events later on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInAds {
    private StandInAds() {
    }

    public static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    public static boolean isBlank(String adUnitId) {
        return adUnitId == null || adUnitId.trim().isEmpty();
    }

    /** The failure every format reports for a blank ad unit ID. */
    public static LoadAdError invalidRequest() {
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit ID is empty.", MobileAds.ERROR_DOMAIN);
    }

    /** The failure every full-screen format reports when show() is called on an ad already shown. */
    public static AdError adReused() {
        return new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN);
    }
}
