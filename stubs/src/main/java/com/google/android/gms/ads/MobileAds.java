// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: initialization completes at once (reported on
// the main thread) with one READY entry for the stand-in itself; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

/**
 * Offers only initialize with a listener; the SDK's MobileAds also has the one-argument initialize
 * and setRequestConfiguration.
 */
public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> statusMap = Collections.singletonMap(MobileAds.class.getName(),
                new AdapterStatus(AdapterStatus.State.READY, "Stand-in: placeholder ads only.", 0));
        InitializationStatus status = () -> statusMap;
        StandInAds.post(() -> listener.onInitializationComplete(status));
    }
}
