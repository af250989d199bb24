// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: the view a native ad's media goes in. The
// placeholder ad has no media, so it stays empty.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lacks the SDK's setMediaContent and setImageScaleType.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
