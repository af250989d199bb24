/*
 * Decides which of two window views was tapped and calls the matching method on the window's
 * listener, after disabling the tapped view for a short delay. Every click is reported to
 * SensorsDataAutoTrackHelper, whether or not a listener is set.
 */
package com.alipay.sdk.widget;

import ui.EnableViewTask;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * The {@link android.view.View.OnClickListener} for the back and close buttons of {@link WebViewWindow}.
 */
public class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 implements View.OnClickListener {

    /** The window this handler is attached to. */
    public final WebViewWindow Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(WebViewWindow window) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww = window;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        WebViewWindow.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 listener = WebViewWindow.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww);
        if (listener != null) {
            // The view is disabled before the listener runs and EnableViewTask is posted 256 ms
            // later, so a disabled view does not deliver taps in that gap. With no listener, the
            // view stays enabled.
            view.setEnabled(false);
            WebViewWindow.Wwwwwwwwwwwwwwwwwwwwwwwwwww().postDelayed(new EnableViewTask(this, view), 256L);
            // A view that is neither of the two reaches no listener method but still passes the
            // tracking call below.
            if (view == WebViewWindow.Wwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww)) {
                listener.Wwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww);
            } else if (view == WebViewWindow.Wwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww)) {
                listener.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
