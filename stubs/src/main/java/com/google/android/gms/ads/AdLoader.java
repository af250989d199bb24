// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: loads native ads. loadAd hands the native-ad
// listener a placeholder NativeAd; a blank ad unit ID fails the load through the AdListener instead.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        StandInAds.post(() -> {
            if (StandInAds.isBlank(adUnitId)) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(StandInAds.invalidRequest());
                }
            } else if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(new NativeAd());
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // The options are dropped; the SDK applies them, such as the media aspect ratio, to
            // the ad it loads.
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
