/*
 * Shared state and timing for page-turn effects. Subclasses write touch points into the public
 * fields and compute bitmaps and drawing. The shared Scroller then advances the current point
 * frame by frame through computeScroll. A gesture runs prepare once, which resets flags and sets
 * the start point, then start, then repeated computeScroll calls until the scroller finishes. At
 * that point the direction is reported if canScroll allows it, the flags are cleared and
 * onAnimationEnd fires. endAnimation re-arms prepare for the next gesture.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.readerengine.page.ReadPageSettings;
import com.tormelin.ereader3.R;

/**
 * Base for page-turn effects: it tracks touch points, drives a linear Scroller and reports
 * progress through PageAnimationListener.
 */
public abstract class PageAnimation {

    public ReadPageSettings pageConfig = ReadPageSettings.Companion.getInstance();

    /**
     * updateTouchPoint copies the current point here before storing a new one, so these always
     * trail downX/downY by one update.
     */
    public float lastX;
    public float lastY;

    /**
     * Despite the name, updateTouchPoint overwrites these on every call, so they hold the latest
     * point and not only the press.
     */
    public float downX;
    public float downY;

    /**
     * Written only by setStartPoint, so these keep the gesture's start point.
     */
    public float moveX;
    public float moveY;

    /**
     * start sets isStarted and isRunning, and stop clears both. isPrepared blocks prepare from
     * running twice.
     */
    public boolean isStarted = false;
    public boolean isRunning = false;
    public boolean isPrepared = false;

    public View pageView;
    public int width;
    public int height;
    public int marginTop;
    /**
     * Examples from the constructor: width 1080 with marginWidth 40 gives contentWidth 1000, and
     * height 1920 with margins 60 and 80 gives contentHeight 1780.
     */
    public int contentWidth;
    public int contentHeight;

    /**
     * Built with a LinearInterpolator, so the page moves at constant speed.
     */
    public Scroller scroller;
    public Direction direction = Direction.NONE;
    public com.tormelin.ereader.readerengine.animation.PageAnimation.PageAnimationListener animationCallback;

    /**
     * prepare clears this at each gesture start.
     */
    public boolean isLocked;

    public int scrollOffsetX = 0;
    public int scrollOffsetY = 0;
    public boolean isMoved = false;
    public boolean isDragging = false;
    public boolean isFlinging = false;

    /* 动画id */
    public enum Mode {
        /**
         * Names come from string resources when the enum is first used, so CDApplication.INSTANCE
         * must already be set.
         */
        COVER(CDApplication.INSTANCE.getString(R.string.page_mode_cover)),
        SIMULATION(CDApplication.INSTANCE.getString(R.string.page_mode_simulation)),   // 仿真翻页
        SLIDE(CDApplication.INSTANCE.getString(R.string.page_mode_slide)),  // 平移
        SCROLL(CDApplication.INSTANCE.getString(R.string.page_mode_scroll)),    // 上下翻页
        NONE(CDApplication.INSTANCE.getString(R.string.page_mode_none));       // 无动画

        private String name;

        Mode(String name) {
            this.name = name;
        }

        /**
         * Maps stored indices 0–4 to modes. Any other value, such as 7 or -1, falls back to COVER.
         */
        public static Mode getPageMode(int mode) {
            switch (mode) {
                case 0:
                    return COVER;
                case 1:
                    return SIMULATION;
                case 2:
                    return SLIDE;
                case 3:
                    return SCROLL;
                case 4:
                    return NONE;
                default:
                    return COVER;
            }
        }

        public static String[] getAllPageMode() {
            // The array order matches getPageMode, so index i names getPageMode(i).
            return new String[]{COVER.name, SIMULATION.name, SLIDE.name, SCROLL.name, NONE.name};
        }

        @NonNull
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * 翻页的方向
     */
    public enum Direction {
        /**
         * All three constants report isHorizontal as true.
         */
        NONE(true), NEXT(true), PREV(true);

        public final boolean isHorizontal;

        Direction(boolean b) {
            this.isHorizontal = b;
        }
    }

    /**
     * @param screenWidth  屏幕宽
     * @param screenHeight 屏幕高
     * @param pageView     展示动画的View
     * @param callback     控制器接口
     */
    public PageAnimation(int screenWidth, int screenHeight,
                         View pageView, com.tormelin.ereader.readerengine.animation.PageAnimation.PageAnimationListener callback) {
        // Zero margins make contentWidth and contentHeight equal to the screen size.
        this(screenWidth, screenHeight, 0, 0, 0, pageView, callback);
    }

    public PageAnimation(int screenWidth, int screenHeight, int marginWidth, int marginHeight, int marginBottom, View animationPageView, com.tormelin.ereader.readerengine.animation.PageAnimation.PageAnimationListener callback) {
        this.width = screenWidth;
        this.height = screenHeight;
        this.marginTop = marginHeight;
        this.contentWidth = screenWidth - marginWidth * 2;
        this.contentHeight = screenHeight - marginHeight - marginBottom;
        this.pageView = animationPageView;
        this.animationCallback = callback;
        // pageView is dereferenced here, so a null view fails at construction.
        scroller = new Scroller(pageView.getContext(), new LinearInterpolator());

    }

    /**
     * With down at (100,200), calling updateTouchPoint(120,210) leaves last at (100,200) and down
     * at (120,210).
     */
    public void updateTouchPoint(float x, float y) {
        lastY = downY;
        lastX = downX;

        downX = x;
        downY = y;
    }

    public void setStartPoint(float x, float y) {
        moveX = x;
        moveY = y;
        lastX = x;
        lastY = y;
    }

    public void start() {
        isRunning = true;
        isStarted = true;
        pageView.invalidate();
    }


    public void endAnimation() {
        // Clears only isPrepared. The running flags stay as stop left them.
        isPrepared = false;
    }


    public void setDirection(Direction direction) {
        this.direction = direction;
    }


    public void computeScroll() {
        // computeScrollOffset advances the scroller and returns true until it finishes. Each
        // frame, the new position becomes the touch point and onPageTurn fires.
        if (scroller.computeScrollOffset()) {
            updateTouchPoint(scroller.getCurrX(), scroller.getCurrY());
            pageView.postInvalidate();

            animationCallback.onPageTurn();
        } else if (isStarted) {
            // The direction is reported and reset to NONE only if canScroll is true.
            // onAnimationEnd fires either way.
            if (canScroll()) {
                animationCallback.onDirectionChanged(direction);
                setDirection(Direction.NONE);
            }
            stop();
            animationCallback.onAnimationEnd();
        }
    }

    public void stop() {
        isStarted = false;
        isRunning = false;
    }

    public abstract void onTouchEvent(MotionEvent event);


    public boolean isAnimating() {
        return isRunning;
    }

    public boolean isMoving() {
        return isStarted;
    }


    abstract public Bitmap getBitmap(int direction);


    public abstract void drawPage(Canvas canvas);

    public void release() {
        // After this, start and computeScroll would dereference a null pageView.
        pageView = null;
    }

    public interface PageAnimationListener {

        /**
         * 翻页
         */
        void onPageTurn();

        /**
         * 画界面
         */
        void drawFrame(Canvas canvas, float saveCount);

        void onAnimationStart();

        /**
         * 动画结束
         */
        void onAnimationEnd();

        /**
         * 动画方向改变
         */
        void onDirectionChanged(Direction direction);

        void onPageChanged();

        boolean hasPage(int direction);

        boolean hasPrevPage();

        void onReset();

        void drawPageContent(Canvas canvas);
    }

    public void prepare(int x, int y) {

        // Repeated calls during one gesture keep the first start point until endAnimation clears
        // isPrepared.
        if (isPrepared) {
            return;
        }

        scrollOffsetX = 0;
        scrollOffsetY = 0;
        isMoved = false;

        isFlinging = false;
        isDragging = false;
        isRunning = false;
        isLocked = false;

        setStartPoint(x, y);

        isPrepared = true;
    }


    /**
     * computeScroll consults this to decide whether onDirectionChanged is sent when the scroller
     * finishes.
     */
    public abstract boolean canScroll();

    /** Whether the scroller still moves the page (a turn or a fling runs on). */
    public abstract boolean isScrolling();

    public void setTouchPoint(float x, float y) {
        updateTouchPoint(x, y);
    }

    /** The finger left the screen. */
    public void onTouchRelease() {
    }

    /** Runs the turn in the current direction to its end. */
    public abstract void startAnimation();

    public abstract void abortAnimation();

}
