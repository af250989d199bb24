// Replacement for MagicIndicator (hackware1993), which no registry here serves: supplies a CommonNavigator with its
// tab count, one title view per tab and the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Has no notifyDataSetChanged here, unlike MagicIndicator's adapter, which uses it to make the
 * navigator rebuild its titles.
 */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
