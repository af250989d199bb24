// Stand-in for the native templates view that goes with the Google Mobile Ads SDK (AdMob), neither of which a
// registry here serves: a plain view that shows a native ad's headline, body and call to action, light or dark.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    private final TextView headlineView;
    private final TextView bodyView;
    private final TextView callToActionView;
    private NativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headlineView = new TextView(context);
        bodyView = new TextView(context);
        callToActionView = new TextView(context);
        column.addView(headlineView);
        column.addView(bodyView);
        column.addView(callToActionView);
        addView(column);
        setIsNightTheme(false);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /** A null ad clears the texts. */
    public void setNativeAd(NativeAd nativeAd) {
        // Only the three texts are filled, and the ad is never registered with a NativeAdView,
        // while the templates library also fills the icon, rating, store and media and registers
        // the ad for clicks and impressions.
        this.nativeAd = nativeAd;
        headlineView.setText(nativeAd == null ? null : nativeAd.getHeadline());
        bodyView.setText(nativeAd == null ? null : nativeAd.getBody());
        callToActionView.setText(nativeAd == null ? null : nativeAd.getCallToAction());
    }

    public void setIsNightTheme(boolean isNightTheme) {
        int textColor = isNightTheme ? Color.LTGRAY : Color.DKGRAY;
        setBackgroundColor(isNightTheme ? Color.BLACK : Color.WHITE);
        headlineView.setTextColor(textColor);
        bodyView.setTextColor(textColor);
        callToActionView.setTextColor(textColor);
    }

    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
