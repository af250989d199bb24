/*
 * Turns vertical drags, flings and taps into changes of offset through scrollBy. scrollBy turns
 * pages through the listener and then calls onPageTurn, while drawPage hands the offset to
 * drawFrame. Taps and flings run on the scroller, and computeScroll feeds its progress to scrollBy
 * as the change since lastScrollY.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Vertical scrolling: the pages stand one under the other and follow the finger; a fling runs on.
 * offset is how far the current page has moved down from its place (negative: up, towards the
 * next page). Once it has moved a whole content height the next (or previous) page becomes the
 * current one. At the first or last page the offset stops at 0.
 */
public class ScrollAnimation extends PageAnimation {

    public float offset = 0;
    public float touchY;
    public int lastScrollY;
    public VelocityTracker velocityTracker;

    public ScrollAnimation(int screenWidth, int screenHeight, int marginWidth, int marginHeight, int marginBottom,
                           View view, PageAnimationListener listener) {
        super(screenWidth, screenHeight, marginWidth, marginHeight, marginBottom, view, listener);
    }

    /** Moves the pages by dy, turning to the next or previous page when one has gone by. */
    public void scrollBy(float dy) {
        offset += dy;
        // Example: content height 1000, offset -300 and dy -800. The offset reaches -1100, the
        // loop adds 1000 and turns once to the next page, which leaves -100.
        while (offset <= -contentHeight && animationCallback.hasPage(0)) {
            offset += contentHeight;
            animationCallback.onDirectionChanged(Direction.NEXT);
        }
        // A positive offset means the page above is showing. For example, 200 becomes -800 with
        // one turn to the previous page.
        while (offset > 0 && animationCallback.hasPrevPage()) {
            offset -= contentHeight;
            animationCallback.onDirectionChanged(Direction.PREV);
        }
        // Reached only when no page is left that way: a positive offset means there is no previous
        // page, and any negative offset without a following page is pulled back to 0.
        if (offset > 0 || offset < 0 && !animationCallback.hasPage(0)) {
            offset = 0;
        }
        animationCallback.onPageTurn();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        float y = event.getY();
        // Obtained lazily on the first event after the previous gesture recycled it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                touchY = y;
                isRunning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isRunning = true;
                // Any move, however small, marks the gesture as a drag, so ACTION_UP flings
                // instead of treating it as a tap.
                scrollBy(y - touchY);
                touchY = y;
                pageView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isRunning) {
                    // a tap: a page down on the lower half, up on the upper half
                    startScrollAnimation(y > height / 2f || pageConfig.isClickAlwaysToTurnNextPage() ? Direction.NEXT : Direction.PREV);
                } else {
                    // The velocity is in pixels per second, and the fling runs on y only, from 0
                    // and within ten view heights either way.
                    velocityTracker.computeCurrentVelocity(1000);
                    // The scroller restarts at 0, so lastScrollY must too, or the first step in
                    // computeScroll would jump.
                    lastScrollY = 0;
                    scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0, -10 * height, 10 * height);
                    isRunning = false;
                    isStarted = true;
                    pageView.invalidate();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
    }

    /** Scrolls one content height towards the next or previous page. */
    public void startScrollAnimation(Direction direction) {
        // Does nothing at the first or last page.
        if (direction == Direction.NEXT ? !animationCallback.hasPage(0) : !animationCallback.hasPrevPage()) {
            return;
        }
        scroller.abortAnimation();
        lastScrollY = 0;
        // Takes 400 ms for one content height, and is negative towards the next page to match the
        // sign of offset.
        scroller.startScroll(0, 0, 0, direction == Direction.NEXT ? -contentHeight : contentHeight, 400);
        startAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollY);
            lastScrollY = y;
            pageView.postInvalidate();
        } else if (isStarted) {
            stop();
            animationCallback.onAnimationEnd();
        }
    }

    @Override
    public void startAnimation() {
        isRunning = true;
        isStarted = true;
        animationCallback.onAnimationStart();
        pageView.invalidate();
    }

    @Override
    public void drawPage(Canvas canvas) {
        animationCallback.drawFrame(canvas, offset);
    }

    @Override
    public Bitmap getBitmap(int direction) {
        return null;
    }

    @Override
    public boolean canScroll() {
        return true;
    }

    @Override
    public boolean isScrolling() {
        return !scroller.isFinished();
    }

    @Override
    public void abortAnimation() {
        scroller.abortAnimation();
    }
}
