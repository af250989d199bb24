// Replacement for zhpan BannerViewPager, which no registry here serves: a banner's page indicator that draws one
// drawable per page in a row, the checked drawable for the current page and the normal one for the others.
package com.zhpan.bannerview.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class DrawableIndicator extends View {
    private Drawable normalDrawable;
    private Drawable checkedDrawable;
    private int gap;
    private int pageSize;
    private int currentPosition;

    public DrawableIndicator(Context context) {
        super(context);
    }

    public DrawableIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableIndicator setIndicatorGap(int gap) {
        this.gap = gap;
        requestLayout();
        return this;
    }

    public DrawableIndicator setIndicatorDrawable(int normalDrawable, int checkedDrawable) {
        this.normalDrawable = ContextCompat.getDrawable(getContext(), normalDrawable);
        this.checkedDrawable = ContextCompat.getDrawable(getContext(), checkedDrawable);
        requestLayout();
        return this;
    }

    /** Called by the banner when its data changes. */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        requestLayout();
    }

    /** Called by the banner when a page is selected. */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** A drawable's intrinsic size; one without it (a plain shape) takes a square of the view's height. */
    private int width(Drawable d, int fallback) {
        return d == null ? 0 : d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : fallback;
    }

    private int height(Drawable d, int fallback) {
        return d == null ? 0 : d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : fallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = MeasureSpec.getSize(heightMeasureSpec);
        int h = Math.max(height(normalDrawable, fallback), height(checkedDrawable, fallback));
        int w = pageSize <= 0 ? 0
                : (pageSize - 1) * (width(normalDrawable, h) + gap) + width(checkedDrawable, h);
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getPaddingLeft();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < pageSize; i++) {
            Drawable d = i == currentPosition ? checkedDrawable : normalDrawable;
            if (d == null) {
                continue;
            }
            int dw = width(d, h);
            int dh = height(d, h);
            int top = getPaddingTop() + (h - dh) / 2;
            d.setBounds(x, top, x + dw, top + dh);
            d.draw(canvas);
            x += dw + gap;
        }
    }
}
