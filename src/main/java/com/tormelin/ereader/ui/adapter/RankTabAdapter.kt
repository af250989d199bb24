/*
 * Supplies a vertical tab layout with one text-only tab per entry in titles. Each tab takes the
 * title at its index, two fixed text colors and text size 12, and the shared rank tab background;
 * no tab has an icon or badge, and the tab count is the list size.
 */
package com.tormelin.ereader.ui.adapter

import com.tormelin.ereader.widget.verticaltablayout.TabAdapter

import com.tormelin.ereader.widget.verticaltablayout.TabBadge
import com.tormelin.ereader.widget.verticaltablayout.TabIcon
import com.tormelin.ereader.widget.verticaltablayout.TabItem
import com.tormelin.ereader3.R

class RankTabAdapter(val titles: List<String>) : TabAdapter {

    override fun getItem(position: Int): TabItem {
        // An index outside 0 until titles.size throws from the list lookup.
        return TabItem.Builder().setTitle(titles[position]).setTextColor(
            -1428851,
            -6710887
            ).setTextSize(12).build()
    }

    override fun getIcon(position: Int): TabIcon? {
        return null
    }

    override fun getBadge(position: Int): TabBadge? {
        return null
    }

    override fun getBackground(position: Int): Int {
        return R.drawable.bookstore_rank_tab_item_bg
    }

    override fun getCount(): Int {
        return titles.size
    }
}
