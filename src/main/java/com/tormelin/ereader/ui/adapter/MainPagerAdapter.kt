/*
 * Serves a fixed list of fragments to a ViewPager. Only the visible page's fragment is resumed,
 * and every page title is empty.
 */
package com.tormelin.ereader.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter(fm: FragmentManager,  list: ArrayList<Fragment> = arrayListOf()) :
    FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var fragments = list

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        // The position must lie inside the list given to the constructor.
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }

}
