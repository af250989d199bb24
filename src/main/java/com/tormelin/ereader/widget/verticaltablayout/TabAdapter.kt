/*
 * VerticalTabLayout asks it for getCount() tabs, then for each position from 0 the title item and
 * a background drawable resource id.
 */
package com.tormelin.ereader.widget.verticaltablayout

/**
 * Supplies a VerticalTabLayout with its tabs: the count, each tab's title item, optional icon and
 * badge, and the background drawable of each tab.
 */
interface TabAdapter {
    fun getCount(): Int

    fun getBadge(position: Int): TabBadge?

    fun getIcon(position: Int): TabIcon?

    fun getItem(position: Int): TabItem

    fun getBackground(position: Int): Int
}
