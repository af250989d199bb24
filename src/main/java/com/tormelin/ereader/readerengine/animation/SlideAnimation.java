/*
 * Draws the slide turn from the shared bitmaps, and like the cover turn it scrolls the edge on to
 * its end before starting.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Slide turn: both pages move together, the current one out and the other one in beside it.
 */
public class SlideAnimation extends BasePageAnimation {

    public SlideAnimation(int width, int height, View view, PageAnimationListener listener) {
        super(width, height, view, listener);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float moved = offsetX - downX;
        if (direction == Direction.NEXT) {
            moved = Math.min(0, moved);
            canvas.drawBitmap(pageBitmaps.get(1), moved, 0, null);
            // Example: width 1080 and moved -400. The current page is drawn at -400 and the next
            // at 680, edge to edge.
            canvas.drawBitmap(pageBitmaps.get(2), moved + pageWidth, 0, null);
        } else {
            // Clamped at 0 so the current page never moves left of its place during a turn back.
            moved = Math.max(0, moved);
            canvas.drawBitmap(pageBitmaps.get(0), moved - pageWidth, 0, null);
            canvas.drawBitmap(pageBitmaps.get(1), moved, 0, null);
        }
    }

    @Override
    public void startAnimation() {
        scrollToEnd();
        super.startAnimation();
    }
}
