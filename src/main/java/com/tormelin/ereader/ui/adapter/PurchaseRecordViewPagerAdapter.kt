/*
 * Supplies the two pages of the purchase-record screen to a ViewPager2. Position 0 shows purchase
 * history and position 1 shows auto-subscriptions.
 */
package com.tormelin.ereader.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tormelin.ereader.ui.fragment.PurchaseAutoSubscriptionFragment
import com.tormelin.ereader.ui.fragment.PurchaseHistoryFragment

class PurchaseRecordViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * A new fragment is made on each call; FragmentStateAdapter keeps and restores the page state.
     */
    override fun createFragment(position: Int): Fragment {
        return when(position) {
            0 -> {
                PurchaseHistoryFragment.newInstance()
            }
            1 -> {
                PurchaseAutoSubscriptionFragment.newInstance()
            }
            else -> {
                // With a count of 2 this branch is never reached; any other position falls back to
                // the history page.
                PurchaseHistoryFragment.newInstance()
            }
        }
    }

    override fun getItemCount(): Int {
        return 2
    }

}
