// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: a banner size in dp. The anchored adaptive size
// keeps the width asked for and takes a height in proportion to it (that of a 320x50 banner), between 50 and 90 dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // A fixed ratio with the context ignored, while the SDK's height also depends on the
        // device screen; for example a width of 360 gives 56.
        return new AdSize(width, Math.max(50, Math.min(90, width * 50 / 320)));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
