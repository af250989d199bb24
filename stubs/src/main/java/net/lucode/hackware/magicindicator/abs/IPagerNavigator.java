// Replacement for MagicIndicator (hackware1993), which no registry here serves: what a MagicIndicator hosts and
// forwards the pager's events to.
package net.lucode.hackware.magicindicator.abs;

/**
 * MagicIndicator's IPagerNavigator also declares notifyDataSetChanged, but this stub does not, so
 * a navigator cannot be told through this interface that its data changed.
 */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
