// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: a native ad. The placeholder carries plain texts
// (headline "Ad", a body, a call to action and an advertiser) and no store, star rating or icon.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener onPaidEventListener;

    public NativeAd() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /**
     * A fixed headline in this stub; the SDK returns the headline of the loaded ad.
     */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Advertiser";
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Kept but never called here; the SDK calls it when the ad earns revenue.
     */
    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /**
     * Only clears the listener; the SDK releases the ad.
     */
    public void destroy() {
        onPaidEventListener = null;
    }
}
