/*
 * Builds three bottom tabs and three fragments whose positions match. The fragments sit in a pager
 * that only the tabs can switch, and the tab views' selected look is kept in step with the pager's
 * current item. On creation the screen also runs an nd action from the launch intent, passes on
 * any push message the splash screen was opened with, and shows the first type-1 pop-up ad the
 * server returns. A later intent to the same instance only switches the tab.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.model.LocalBottomTabItem
import com.tormelin.ereader.ui.adapter.BottomTabItem
import com.tormelin.ereader.ui.adapter.MainPagerAdapter
import com.tormelin.ereader.ui.dialog.PopupAdDialog
import com.tormelin.ereader.ui.fragment.BookshelfFragment
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader.ui.fragment.UserCenterFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.PushMessageHandlerUtil
import com.tormelin.ereader.widget.BottomTabItemView
import com.tormelin.ereader.widget.PagingViewPager
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The main screen: the bookshelf, bookstore and me tabs in a pager, switched by the bottom tabs.
 */
class MainActivity : BaseBusActivity() {
    private lateinit var viewPager: PagingViewPager
    /**
     * tabViews and tabItems are filled in the same loop, so index i in both belongs to tab i and
     * to fragment i.
     */
    private val tabViews = ArrayList<BottomTabItemView>()
    private val tabItems = ArrayList<LocalBottomTabItem>()

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        val tabs = listOf(
            BottomTabItem(R.drawable.main_bottom_tab_bookshelf_icon, R.string.main_tab_bookshelf),
            BottomTabItem(R.drawable.main_bottom_tab_bookstore_icon, R.string.main_tab_bookstore),
            BottomTabItem(R.drawable.main_bottom_tab_me_icon, R.string.main_tab_me)
        )
        val fragments = arrayListOf<Fragment>(BookshelfFragment.create(), BookstoreFragment.create(), UserCenterFragment.create())
        viewPager = findViewById(R.id.viewPager)
        // Swiping is turned off, so pages change only through setCurrentItem.
        viewPager.setIsGesturePagingEnable(false)
        // A limit equal to the page count keeps all three fragments alive while other pages are
        // shown.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = MainPagerAdapter(supportFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Each page change rebinds every tab view.
            override fun onPageSelected(position: Int) = refreshTabs()
        })

        val tabLayout = findViewById<LinearLayout>(R.id.bottomTabLayout)
        tabs.forEachIndexed { index, tab ->
            val icon = ContextCompat.getDrawable(this, tab.iconResId)
            // Each tab gets two separate copies of its icon. newDrawable().mutate() gives each
            // copy its own state, so tinting the normal copy does not also tint the selected copy
            // or the shared drawable.
            tabItems.add(LocalBottomTabItem(index, getString(tab.titleResId),
                ContextCompat.getColorStateList(this, R.color.main_bottom_tab_title_color),
                icon?.constantState?.newDrawable()?.mutate()?.apply { setTint(ContextCompat.getColor(this@MainActivity, R.color.main_bottom_tab_normal_color)) },
                icon?.constantState?.newDrawable()?.mutate()?.apply { setTint(ContextCompat.getColor(this@MainActivity, R.color.main_bottom_tab_selected_color)) }))
            val tabView = BottomTabItemView(this)
            tabView.setOnClickListener { viewPager.setCurrentItem(index, false) }
            // A width of 0 with weight 1 gives each tab an equal share of the row.
            tabLayout.addView(tabView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            tabViews.add(tabView)
        }
        showTab(intent)
        // With no fragmentIndex extra, showTab changes nothing and no page change is reported, so
        // this call binds the tabs the first time.
        refreshTabs()
        // The link's nd action, then the push that the splash was opened with (run now or kept for later).
        NdActionUtil.handleAction(this, intent?.getStringExtra("ndActionStr"))
        val splashIntent = intent?.getParcelableExtra<Intent>("splashIntentData")
        splashIntent?.extras?.let {
            // handleImmediate defaults to false when the splash intent lacks it.
            PushMessageHandlerUtil.handlePushMessageBundle(this, it, splashIntent.getBooleanExtra("handleImmediate", false))
        }
        PushMessageHandlerUtil.handleSavedPushMessage(this)
        // The home pop-up announcement (type 1) that the server offers, over the main screen.
        launch {
            // An error result becomes null, and then no dialog is shown.
            val page = ActivitiesManager.getActivitiesRepository().getPopupAd() as? RequestResult.Success
            // Only the first ad of type 1 is shown, and its owner activity is set before show.
            page?.value?.adList?.firstOrNull { it.type == 1 }?.let { PopupAdDialog(this@MainActivity, it).apply { setOwnerActivity(this@MainActivity) }.show() }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The flags set in openTab deliver a new intent to this instance. Only the tab changes
        // here; the nd action and push extras are not handled again.
        showTab(intent)
    }

    private fun showTab(intent: Intent?) {
        // A missing extra gives -1, which is outside the tab indices, so nothing changes. For
        // example, 1 selects the bookstore and 5 is ignored.
        val index = intent?.getIntExtra("fragmentIndex", -1) ?: -1
        if (index in tabViews.indices) {
            viewPager.setCurrentItem(index, false)
        }
    }

    private fun refreshTabs() {
        tabViews.forEachIndexed { index, tabView ->
            val selected = index == viewPager.currentItem
            tabView.isSelected = selected
            tabView.bindItem(tabItems[index], selected)
        }
    }

    companion object {
        fun start(context: Context?, actionStr: String? = null, splashIntent: Intent? = null, langChanged: Boolean = false) {
            context ?: return
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                putExtra("ndActionStr", actionStr)
                putExtra("splashIntentData", splashIntent)
                // A new language rebuilds every screen: the old task goes and the main screen starts afresh.
                if (langChanged) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
        }

        /**
         * Index 0 is the bookshelf and 1 the bookstore, following the fragment order in
         * doOnCreated.
         */
        fun openBookshelf(context: Context?) = openTab(context, 0)

        fun openBookstore(context: Context?) = openTab(context, 1)

        /** Brings the main screen already below to the front on the given tab (a new one when there is none). */
        private fun openTab(context: Context?, fragmentIndex: Int) {
            context ?: return
            // CLEAR_TOP closes the screens above an existing main screen, and SINGLE_TOP makes
            // that instance receive onNewIntent instead of being recreated.
            context.startActivity(Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("fragmentIndex", fragmentIndex))
        }
    }
}
