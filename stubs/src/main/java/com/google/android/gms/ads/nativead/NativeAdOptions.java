// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: options of a native ad request (none are kept).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        /**
         * Holds no settings, unlike the SDK.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
