/*
 * Supplies the bookstore's paged tabs by building one fragment per entry of tabItems, while
 * FragmentStatePagerAdapter saves and restores the pages. Each page that gets created is wired to
 * the shared OnTabStateListener and recorded in fragments by position. destroyItem undoes both
 * before handing the page back to the superclass. setPrimaryItem keeps primaryFragment pointing at
 * the page on screen.
 */
package com.tormelin.ereader.ui.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.tormelin.ereader.ui.fragment.BookstoreCategoryFragment
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader.ui.fragment.BookstoreIndexFragment
import com.tormelin.ereader.ui.fragment.BookstoreRankFragment
import com.tormelin.ereader.ui.fragment.BookstoreServerTabFragment
import com.tormelin.ereader.ui.fragment.EmptyFragment

import java.util.ArrayList

class BookstorePagerAdapter(
    val tabItems: ArrayList<LocalBookstoreTabItem>,
    val callback: BookstoreFragment.OnTabStateListener?,
    fm: FragmentManager
) : FragmentStatePagerAdapter(
    fm,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {

    /**
     * Updated on every setPrimaryItem call; it is null before the first call or when obj is not a
     * Fragment.
     */
    var primaryFragment: Fragment? = null

    /**
     * Holds pages keyed by position; entries are added in instantiateItem and removed in
     * destroyItem.
     */
    val fragments = SparseArray<Fragment>()

    // First tab is the index, the last two are rank and category; the rest come from the server
    override fun getItem(position: Int): Fragment {
        // With five tab items, position 0 is the index, 1 and 2 are server tabs, 3 is rank and 4
        // is category; position 0 is checked first, so it stays the index even when the list is
        // short.
        if (position == 0) {
            return BookstoreIndexFragment.newInstance()
        } else if (position == tabItems.size - 2) {
            return BookstoreRankFragment.newInstance()
        } else if (position == tabItems.size - 1) {
            return BookstoreCategoryFragment.newInstance()
        }
        val serverTab = tabItems.getOrNull(position)
        return if (serverTab == null) {
            EmptyFragment()
        } else {
            BookstoreServerTabFragment.newInstance(serverTab.id)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass can hand back an existing or restored fragment instead of calling
        // getItem, so listeners are attached here to cover both paths.
        val fragment = super.instantiateItem(container, position) as Fragment
        if (fragment is BookstoreIndexFragment) {
            fragment.setCallback(callback)
        } else if (fragment is BookstoreServerTabFragment) {
            fragment.setParentListener(callback)
        }
        fragments.put(position, fragment)
        return fragment
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        primaryFragment = try { obj as? Fragment } catch (e: Exception) { null }
    }

    override fun getCount(): Int {
        return tabItems.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Listeners are cleared before super.destroyItem so a removed page stops reporting to the
        // callback.
        fragments.remove(position)
        try {
            val fg = obj as? Fragment
            if (fg is BookstoreIndexFragment) {
                fg.setCallback(null)
            } else if (fg is BookstoreServerTabFragment) {
                fg.setParentListener(null)
            }
        } catch (ignored: Exception) {
        }
        super.destroyItem(container, position, obj)
    }

}
