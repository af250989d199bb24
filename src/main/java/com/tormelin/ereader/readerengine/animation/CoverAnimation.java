/*
 * Draws the cover turn from the shared bitmaps, and scrolls the edge on to its end before the turn
 * starts.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Cover turn: the upper page slides over the lower one, which stays still (the current page slides
 * off to the left over the next one, or the previous page slides in from the left).
 */
public class CoverAnimation extends BasePageAnimation {

    public CoverAnimation(int width, int height, View view, PageAnimationListener listener) {
        super(width, height, view, listener);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float moved = offsetX - downX;
        if (direction == Direction.NEXT) {
            // The next page lies still underneath. The current page follows the finger but is
            // clamped at 0, so dragging right never opens a gap on its left.
            canvas.drawBitmap(pageBitmaps.get(2), 0, 0, null);
            canvas.drawBitmap(pageBitmaps.get(1), Math.min(0, moved), 0, null);
        } else {
            canvas.drawBitmap(pageBitmaps.get(1), 0, 0, null);
            // The previous page starts a full width to the left and slides in until it covers the
            // current page at 0.
            canvas.drawBitmap(pageBitmaps.get(0), Math.min(0, moved - pageWidth), 0, null);
        }
    }

    @Override
    public void startAnimation() {
        scrollToEnd();
        super.startAnimation();
    }
}
