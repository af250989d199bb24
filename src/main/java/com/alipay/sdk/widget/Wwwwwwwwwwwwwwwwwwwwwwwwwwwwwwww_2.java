/*
 * Runs when an animation ends. It calls the window's own method and then j.Wwwwwwwwwwwwwwwwww with
 * false on the container, and unlike the tagged callback it does not remove the window's view.
 */
package com.alipay.sdk.widget;

import android.view.animation.Animation;

public class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 extends j.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public final WebViewWindow Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;
    public final j Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(j container, WebViewWindow window) {
        // Supplies the container as the enclosing instance of j's inner superclass.
        container.super(null);
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = container;
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = window;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww();
        j.Wwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, false);
    }
}
