/*
 * Creates each page on demand as a RechargePageFragment, with its position as the page argument;
 * FragmentStateAdapter keeps page state across swipes.
 */
package com.tormelin.ereader.pay

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The recharge screen's three pages, in the order of the tab titles: coins (0), sign cards (1), VIP cards (2).
 */
class RechargeViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount() = 3

    override fun createFragment(position: Int): Fragment = RechargePageFragment.newInstance(position)
}
