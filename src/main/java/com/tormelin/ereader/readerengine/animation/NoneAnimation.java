/*
 * Reuses the shared touch handling but starts no scroll: startAnimation runs computeScroll right
 * away, and onDraw only shows the current bitmap.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * No animation: a turn completes as soon as it starts and the new page is drawn at once.
 */
public class NoneAnimation extends BasePageAnimation {

    public NoneAnimation(int width, int height, View view, PageAnimationListener listener) {
        super(width, height, view, listener);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(pageBitmaps.get(1), 0, 0, null);
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        computeScroll();
    }
}
