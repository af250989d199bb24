/*
 * Turns touch events into the state that the sideways animations read. setStartPoint and
 * updateTouchPoint keep downX and offsetX, and onTouchEvent fixes the direction, the cancellation
 * and the lock. startAnimation marks the turn as running, and the Cover and Slide overrides start
 * their scroller before calling it.
 */
package com.tormelin.ereader.readerengine.animation;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of the page-turn modes that move sideways: a drag decides the direction from its
 * first movement (left = next page, right = previous page), moving back cancels the turn, and a
 * tap turns to the next page on the right half (or always, when the settings say so) and to the
 * previous one on the left half. A turn with no page to go to is locked and never starts.
 */
public abstract class HorizonPageAnimation extends PageAnimation {

    public float startX;
    public float startY;
    public float prevX;
    public boolean isCancelled = false;
    public float offsetX;

    public HorizonPageAnimation(int screenWidth, int screenHeight, View pageView, PageAnimationListener callback) {
        super(screenWidth, screenHeight, pageView, callback);
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    /** The point where a drag (or a programmatic turn) starts. */
    @Override
    public void setStartPoint(float x, float y) {
        super.setStartPoint(x, y);
        // Setting both downX and offsetX to x makes the moved distance 0 at the start of every
        // turn.
        isCancelled = false;
        startX = x;
        startY = y;
        prevX = x;
        downX = x;
        offsetX = x;
    }

    /** The current point of the drag; the scroller feeds it too while the turn runs on. */
    @Override
    public void updateTouchPoint(float x, float y) {
        lastX = offsetX;
        lastY = moveY;
        offsetX = x;
        moveY = y;
    }

    @Override
    public boolean isScrolling() {
        return !scroller.isFinished();
    }

    private boolean lockIfNoPage() {
        // Sets the lock as a side effect, so a turn towards a missing page also ignores the rest
        // of the drag.
        boolean hasPage = direction == Direction.NEXT ? animationCallback.hasPage(1) : animationCallback.hasPrevPage();
        setLocked(!hasPage);
        return hasPage;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch first settles any turn still on screen, so its pages are final
                // before the next gesture is read.
                abortAnimation();
                setStartPoint(x, y);
                setDirection(Direction.NONE);
                isMoved = false;
                isCancelled = false;
                setLocked(false);
                setRunning(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // A locked gesture stays ignored until the next ACTION_DOWN clears the lock.
                if (isLocked) {
                    break;
                }
                if (!isMoved) {
                    isMoved = true;
                    // Only the first movement decides; a move exactly at startX counts as a turn
                    // to the previous page.
                    setDirection(x < startX ? Direction.NEXT : Direction.PREV);
                    if (!lockIfNoPage()) {
                        break;
                    }
                    setRunning(true);
                }
                // Judged on the last step only: a turn to the next page is cancelled whenever the
                // finger last moved right, and restored once it moves left again.
                isCancelled = direction == Direction.NEXT ? x > prevX : x < prevX;
                prevX = x;
                updateTouchPoint(x, y);
                pageView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isMoved) {
                    // On a 1080-wide view, a tap at x 700 turns to the next page and a tap at 400
                    // to the previous one, unless the setting sends every tap forward.
                    boolean next = x > width / 2f || pageConfig.isClickAlwaysToTurnNextPage();
                    // The tap point becomes the start point, so scrollToEnd carries the edge a
                    // full page width.
                    setStartPoint(x, y);
                    setDirection(next ? Direction.NEXT : Direction.PREV);
                    isCancelled = false;
                    if (!lockIfNoPage()) {
                        break;
                    }
                    startAnimation();
                } else if (!isLocked) {
                    startAnimation();
                }
                break;
        }
    }

    @Override
    public boolean canScroll() {
        return !isCancelled;
    }

    /** Ends a running turn at once, completing it unless it was cancelled. */
    @Override
    public void abortAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            updateTouchPoint(scroller.getFinalX(), scroller.getFinalY());
        }
        if (isStarted) {
            computeScroll();
        }
    }

    @Override
    public void startAnimation() {
        isRunning = true;
        isStarted = true;
        animationCallback.onAnimationStart();
        pageView.invalidate();
    }
}
