// Replacement for MagicIndicator (hackware1993), which no registry here serves: the mark under the titles. The
// navigator hands it the titles' bounds (in the coordinates the indicator is laid out in) and the pager's events.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Takes plain Rects here, where MagicIndicator passes PositionData, which also carries each
     * title's content bounds.
     */
    void onPositionDataProvide(List<Rect> titleBounds);
}
