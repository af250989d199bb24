/*
 * Owns the three page bitmaps that Cover, Slide and None draw from, and decides per frame whether
 * a subclass draws a turn or the listener draws the page. scrollToEnd starts the scroller that
 * carries the moving edge, and release frees the bitmaps before the parent releases.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

/**
 * A sideways page turn drawn from three page images (previous, current, next; the loader draws
 * them through PageView.setPageBitmap). While no turn runs, the current page is drawn straight by
 * the listener. downX is where the turn started and offsetX where the moving edge is now.
 */
public abstract class BasePageAnimation extends HorizonPageAnimation {

    public int pageWidth;
    public int pageHeight;
    public int screenHeight;
    public final ArrayList<Bitmap> pageBitmaps = new ArrayList<>();

    public BasePageAnimation(int width, int height, View view, PageAnimationListener listener) {
        super(width, height, view, listener);
        pageWidth = width;
        pageHeight = height;
        screenHeight = height;
        for (int i = 0; i < 3; i++) {
            // Each bitmap takes width × height × 4 bytes: at 1080 × 1920 that is about 8.3 MB, or
            // about 25 MB for the three.
            pageBitmaps.add(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
    }

    public abstract void onDraw(Canvas canvas);

    @Override
    public void drawPage(Canvas canvas) {
        // Both conditions are needed, because before a drag has chosen a direction onDraw could
        // not tell which neighbour to show.
        if (isRunning && direction != Direction.NONE) {
            onDraw(canvas);
        } else {
            animationCallback.drawPageContent(canvas);
        }
    }

    @Override
    public Bitmap getBitmap(int pos) {
        // pos 0 to 2 only; any other value throws IndexOutOfBoundsException.
        return pageBitmaps.get(pos);
    }

    /**
     * Scrolls the moving edge on to its end: a full page width away from the start (left for the
     * next page, right for the previous one), or back to the start when the turn was cancelled;
     * 300 ms for a whole page.
     */
    public void scrollToEnd() {
        float moved = offsetX - downX;
        float target = isCancelled ? 0 : (direction == Direction.NEXT ? -pageWidth : pageWidth);
        int dx = (int) (target - moved);
        // Example: width 1080, start 900, edge now at 600, turning to the next page. Then moved is
        // -300, target -1080, dx -780 and duration 780 × 300 / 1080 = 216 ms. max(1, …) avoids a
        // division by zero when the width is 0.
        int duration = Math.abs(dx) * 300 / Math.max(1, pageWidth);
        scroller.startScroll((int) offsetX, 0, dx, 0, duration);
    }

    @Override
    public void release() {
        for (Bitmap bitmap : pageBitmaps) {
            bitmap.recycle();
        }
        super.release();
    }
}
