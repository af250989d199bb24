// Replacement for zhpan BannerViewPager, which no registry here serves: a banner over a ViewPager2. create() shows the
// data through the BaseBannerAdapter; the banner can loop (endless both ways), auto-play (next page every interval,
// paused while touched, while detached and while its lifecycle is paused), show neighbouring pages at the sides
// (page style MULTI_PAGE_SCALE with a reveal width, side pages scaled down) and drive a DrawableIndicator.
// Positions given to and reported by the banner are positions in the data, whatever the loop.
package com.zhpan.bannerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.indicator.DrawableIndicator;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T> extends FrameLayout {
    private static final int MULTI_PAGE_SCALE = 8;

    private final ViewPager2 viewPager;
    private BaseBannerAdapter<T> adapter;
    private final List<ViewPager2.OnPageChangeCallback> callbacks = new ArrayList<>();
    private OnPageClickListener pageClickListener;
    private DrawableIndicator indicator;
    private int indicatorVisibility = VISIBLE;
    private boolean canLoop = true;
    private boolean autoPlay;
    private int interval = 3000;
    private int scrollDuration;
    private int pageStyle;
    private float pageScale = 0.85f;
    private int revealWidth;
    private ViewPager2.PageTransformer pageTransformer;
    private boolean disallowParentInterceptDownEvent;
    private boolean settingUp;
    private boolean paused;
    private float downX;
    private float downY;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int size = getData().size();
            if (size > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (!adapter.looping && next >= size) {
                    viewPager.setCurrentItem(0, true);
                } else {
                    smoothScrollTo(next);
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (settingUp || adapter == null) {
                    return;
                }
                int real = adapter.realPosition(position);
                for (ViewPager2.OnPageChangeCallback c : new ArrayList<>(callbacks)) {
                    c.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (settingUp || adapter == null) {
                    return;
                }
                int real = adapter.realPosition(position);
                if (indicator != null) {
                    indicator.setCurrentPosition(real);
                }
                for (ViewPager2.OnPageChangeCallback c : new ArrayList<>(callbacks)) {
                    c.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (settingUp) {
                    return;
                }
                for (ViewPager2.OnPageChangeCallback c : new ArrayList<>(callbacks)) {
                    c.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.pageClickListener = pageClickListener;
        return this;
    }

    public BaseBannerAdapter<T> getAdapter() {
        return adapter;
    }

    public List<T> getData() {
        return adapter == null ? new ArrayList<>() : adapter.data;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                paused = false;
                startLoop();
            } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
                paused = true;
                stopLoop();
            }
        });
        return this;
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay) {
            startLoop();
        } else {
            stopLoop();
        }
        return this;
    }

    public BannerViewPager<T> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /** How long a programmatic smooth page change takes, in ms (0: ViewPager2's own speed). */
    public BannerViewPager<T> setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T> setPageStyle(int pageStyle, float pageScale) {
        this.pageStyle = pageStyle;
        this.pageScale = pageScale;
        return this;
    }

    /** How much of each neighbouring page shows at the sides, in px. */
    public BannerViewPager<T> setRevealWidth(int revealWidth) {
        this.revealWidth = revealWidth;
        return this;
    }

    /** Replaces the transformer the page style would give the pages. */
    public BannerViewPager<T> setPageTransformer(ViewPager2.PageTransformer transformer) {
        this.pageTransformer = transformer;
        return this;
    }

    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        this.indicatorVisibility = visibility;
        if (indicator != null) {
            indicator.setVisibility(visibility);
        }
        return this;
    }

    /** An indicator placed elsewhere in the layout stays there; one without a parent goes at the bottom centre. */
    public BannerViewPager<T> setIndicatorView(DrawableIndicator indicator) {
        this.indicator = indicator;
        if (indicator.getParent() == null) {
            addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        indicator.setVisibility(indicatorVisibility);
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
        if (adapter != null) {
            adapter.pageClickListener = listener;
        }
        return this;
    }

    /** While set, the banner keeps its parents from taking a touch unless the finger moves mostly vertically. */
    public BannerViewPager<T> disallowParentInterceptDownEvent(boolean disallow) {
        this.disallowParentInterceptDownEvent = disallow;
        return this;
    }

    /** Shows the data from its first page; call after the adapter and options are set. Calling it again replaces it. */
    public void create(List<T> data) {
        if (adapter == null) {
            throw new IllegalStateException("You must set adapter for BannerViewPager");
        }
        stopLoop();
        adapter.data.clear();
        adapter.data.addAll(data);
        adapter.looping = canLoop && data.size() > 1;
        applyPageStyle();
        settingUp = true;
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startItem(), false);
        settingUp = false;
        if (indicator != null) {
            indicator.setPageSize(data.size());
            indicator.setCurrentPosition(0);
        }
        startLoop();
    }

    private int startItem() {
        int size = adapter.data.size();
        if (!adapter.looping) {
            return 0;
        }
        int middle = adapter.getItemCount() / 2;
        return middle - middle % size;
    }

    private void applyPageStyle() {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        CompositePageTransformer transformer = new CompositePageTransformer();
        // Only the scaling style is built here, and the reveal width counts only for it; zhpan's
        // other multi-page styles (plain side pages, overlapping pages) fall back to one full
        // page.
        if (pageStyle == MULTI_PAGE_SCALE) {
            recyclerView.setPadding(revealWidth, 0, revealWidth, 0);
            recyclerView.setClipToPadding(false);
            viewPager.setOffscreenPageLimit(1);
            final float minScale = pageScale;
            transformer.addTransformer((page, position) -> {
                float scale = minScale + (1f - minScale) * (1f - Math.min(1f, Math.abs(position)));
                page.setScaleX(scale);
                page.setScaleY(scale);
            });
        }
        if (pageTransformer != null) {
            viewPager.setPageTransformer(pageTransformer);
        } else {
            viewPager.setPageTransformer(transformer);
        }
    }

    /** The current page's position in the data. */
    public int getCurrentItem() {
        return adapter == null ? 0 : adapter.realPosition(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.data.isEmpty()) {
            return;
        }
        int target = viewPager.getCurrentItem() + item - getCurrentItem();
        if (smoothScroll) {
            smoothScrollTo(target);
        } else {
            viewPager.setCurrentItem(target, false);
        }
    }

    /** Moves to the adapter position, taking scrollDuration if set (by a fake drag, as ViewPager2 has no duration). */
    private void smoothScrollTo(int target) {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        final int pageWidth = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        final int pages = target - viewPager.getCurrentItem();
        if (scrollDuration <= 0 || pageWidth <= 0 || pages == 0 || viewPager.isFakeDragging()
                || !viewPager.beginFakeDrag()) {
            viewPager.setCurrentItem(target, true);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, pageWidth * pages);
        animator.setDuration(scrollDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int dragged;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (viewPager.isFakeDragging()) {
                    viewPager.fakeDragBy(-(value - dragged));
                }
                dragged = value;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
            }
        });
        animator.start();
    }

    private void startLoop() {
        stopLoop();
        if (autoPlay && !paused && isAttachedToWindow() && adapter != null && adapter.data.size() > 1) {
            handler.postDelayed(nextPage, interval);
        }
    }

    private void stopLoop() {
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopLoop();
                downX = ev.getX();
                downY = ev.getY();
                if (disallowParentInterceptDownEvent && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (disallowParentInterceptDownEvent && parent != null
                        && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > dx) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startLoop();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }
}
