// Replacement for MagicIndicator (hackware1993), which no registry here serves: the navigator a MagicIndicator shows.
// It lays out the adapter's titles in a row (spread evenly in adjust mode, else scrolling sideways and keeping the
// selected title centred) with the adapter's indicator over them, and passes the pager's events on: the indicator
// follows the scrolling, and each title is told how far it is selected (enter/leave) and when it is (de)selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean attached;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<Rect> titleBounds = new ArrayList<>();
    /** How far each title is selected, 0 to 1, as last told to it. */
    private float[] selectedPercents = new float[0];
    private int currentIndex;
    private int selectedIndex = -1;
    private int scrollState;
    private float lastScrollPosition;

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    /**
     * In MagicIndicator, CommonNavigator rebuilds when its adapter reports a data change. This
     * stub rebuilds only in this method, for a different adapter while attached, or on attach. If
     * the same adapter's count changes, the old titles stay until the next attach.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        this.adapter = adapter;
        if (attached) {
            build();
        }
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    /** Callers read and write this both as isAdjustMode and as adjustMode. */
    public boolean getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        build();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        attached = false;
    }

    private void build() {
        removeAllViews();
        scrollView = null;
        indicator = null;
        titleBounds.clear();
        Context context = getContext();
        int count = adapter == null ? 0 : adapter.getCount();
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        if (adjustMode) {
            content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            if (title instanceof View) {
                LinearLayout.LayoutParams lp = adjustMode
                        ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) title, lp);
            }
        }
        if (adapter != null) {
            indicator = adapter.getIndicator(context);
            if (indicator instanceof View) {
                content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        selectedPercents = new float[titleContainer.getChildCount()];
        Arrays.fill(selectedPercents, -1f);
        selectedIndex = -1;
        currentIndex = Math.max(0, Math.min(currentIndex, selectedPercents.length - 1));
        select(currentIndex);
        showFully(currentIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            int x = titleContainer.getLeft();
            bounds.add(new Rect(x + child.getLeft(), child.getTop(), x + child.getRight(), child.getBottom()));
        }
        if (bounds.equals(titleBounds)) {
            return;
        }
        titleBounds.clear();
        titleBounds.addAll(bounds);
        if (indicator != null) {
            indicator.onPositionDataProvide(new ArrayList<>(titleBounds));
            indicator.onPageScrolled(currentIndex, 0f, 0);
        }
        scrollToTitle(currentIndex, 0f, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleContainer == null) {
            return;
        }
        float now = position + positionOffset;
        boolean leftToRight = now >= lastScrollPosition;
        lastScrollPosition = now;
        for (int i = 0; i < selectedPercents.length; i++) {
            float percent = i == position ? 1f - positionOffset : i == position + 1 ? positionOffset : 0f;
            tellPercent(i, percent, leftToRight);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToTitle(position, positionOffset, false);
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        if (titleContainer == null) {
            return;
        }
        select(position);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        if (scrollState == 0) {
            // Selected without a scroll (e.g. a jump): show the end state at once.
            showFully(position);
            if (indicator != null) {
                indicator.onPageScrolled(position, 0f, 0);
            }
            scrollToTitle(position, 0f, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    private void select(int index) {
        int count = selectedPercents.length;
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == index && selectedIndex != index) {
                title.onSelected(i, count);
            } else if (i != index && (i == selectedIndex || selectedIndex == -1)) {
                title.onDeselected(i, count);
            }
        }
        selectedIndex = index;
    }

    private void showFully(int index) {
        for (int i = 0; i < selectedPercents.length; i++) {
            tellPercent(i, i == index ? 1f : 0f, true);
        }
    }

    private void tellPercent(int index, float percent, boolean leftToRight) {
        float last = selectedPercents[index];
        if (last == percent) {
            return;
        }
        selectedPercents[index] = percent;
        IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(index);
        if (percent > last) {
            title.onEnter(index, selectedPercents.length, percent, leftToRight);
        } else {
            title.onLeave(index, selectedPercents.length, 1f - percent, leftToRight);
        }
    }

    /** Scrolls the row so that the point between the titles at position and position + 1 is centred. */
    private void scrollToTitle(int position, float offset, boolean smooth) {
        if (scrollView == null || titleBounds.isEmpty()) {
            return;
        }
        int last = titleBounds.size() - 1;
        Rect from = titleBounds.get(Math.max(0, Math.min(position, last)));
        Rect to = titleBounds.get(Math.max(0, Math.min(position + 1, last)));
        float center = from.centerX() + (to.centerX() - from.centerX()) * offset;
        int x = (int) (center - scrollView.getWidth() / 2f);
        if (smooth) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
    }
}
