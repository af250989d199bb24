/*
 * Static pass-throughs that set tooltip text or content description on a SupportMenuItem and
 * return the MenuItem its setter returns.
 */
package menu;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemHelper {

    public static MenuItem setTooltipText(SupportMenuItem menuItem, CharSequence tooltipText) {
        return menuItem.setTooltipText(tooltipText);
    }


    public static MenuItem setContentDescription(SupportMenuItem menuItem,
            CharSequence contentDescription) {
        return menuItem.setContentDescription(contentDescription);
    }
}
