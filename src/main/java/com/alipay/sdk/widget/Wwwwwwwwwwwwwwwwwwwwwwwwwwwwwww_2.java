/*
 * Runs when an animation ends. It removes the window's view from the j container, passes tag to
 * the object returned by j.Wwwwwwwwwwwwwwwwwwwwww, and then calls j.Wwwwwwwwwwwwwwwwww with false.
 */
package com.alipay.sdk.widget;

import android.view.animation.Animation;

public class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 extends j.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public final WebViewWindow Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;
    public final String Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;
    public final j Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(j container, WebViewWindow window, String tag) {
        // The qualified super call gives this subclass of j's inner class the container as the
        // enclosing instance that an inner class needs.
        container.super(null);
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = container;
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = window;
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = tag;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.removeView(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww);
        j.Wwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww)
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww);
        j.Wwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, false);
    }
}
