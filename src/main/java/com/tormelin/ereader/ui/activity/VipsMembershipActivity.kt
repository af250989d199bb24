/*
 * Fills four views from one server request: a horizontal card strip, the benefits list, the
 * library categories and a column of recommendation rows built in code. Tapping a card opens the
 * buy dialog with that card's type, while the buy button opens it with type 0. Library categories
 * and recommended books pass their url to NdActionUtil. The request runs once, in doOnCreated, so
 * the page is not reloaded when the user comes back to it.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.ActivitiesRepository
import com.tormelin.ereader.model.VipsMembershipPage
import com.tormelin.ereader.ui.adapter.VipsMembershipBenefitListAdapter
import com.tormelin.ereader.ui.adapter.VipsMembershipCardAdapter
import com.tormelin.ereader.ui.adapter.VipsMembershipLibraryCategoryListAdapter
import com.tormelin.ereader.ui.adapter.VipsMembershipRecommendBookListAdapter
import com.tormelin.ereader.ui.fragment.VipsBuyDialogFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The VIP membership page: the user's VIP and SVIP cards, the benefits, the VIP library's categories, the
 * recommended books, and the way to buy a membership.
 */
class VipsMembershipActivity : BaseBusActivity() {

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, VipsMembershipActivity::class.java))
        }
    }

    /**
     * The benefits list, shown in recyclerView.
     */
    private val adapter = VipsMembershipBenefitListAdapter()

    private val cardAdapter = VipsMembershipCardAdapter()

    private val libraryAdapter = VipsMembershipLibraryCategoryListAdapter()

    override fun getLayoutResId(): Int = R.layout.activity_vips_membership

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.backBtn).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<RecyclerView>(R.id.cardListView).apply {
            layoutManager = LinearLayoutManager(this@VipsMembershipActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = cardAdapter
        }
        cardAdapter.itemClickListener = object : VipsMembershipCardAdapter.OnCardItemClickListener {
            override fun onItemClick(adapter: VipsMembershipCardAdapter, view: View, position: Int) {
                // A card with no info or no type opens nothing.
                val type = adapter.getVipInfo(position)?.type ?: return
                VipsBuyDialogFragment.newInstance(type).show(supportFragmentManager, "vipsBuyDialogFragment")
            }
        }
        findViewById<RecyclerView>(R.id.libraryListView).apply {
            layoutManager = LinearLayoutManager(this@VipsMembershipActivity)
            adapter = libraryAdapter
        }
        // The clicked position indexes libraryAdapter.data directly, so it must match the list
        // last set on the adapter.
        libraryAdapter.setOnItemClickListener { _, _, position -> NdActionUtil.handleAction(this, libraryAdapter.data[position].url) }
        findViewById<TextView>(R.id.buyBtn).setOnClickListener {
            // Passes type 0, the same value the cards carry for VIP.
            VipsBuyDialogFragment.newInstance(0).show(supportFragmentManager, "vipsBuyDialogFragment")
        }
        launch {
            when (val result = ActivitiesRepository().getVipsMembership()) {
                is RequestResult.Success -> {
                    // A null body becomes an empty page, so every setter below still runs.
                    val page = result.value ?: VipsMembershipPage()
                    // The card adapter styles type 0 as VIP and type 1 as SVIP; the server's JSON carries no type.
                    cardAdapter.updateVipInfos(arrayListOf(page.vipInfo?.apply { type = 0 }, page.svipInfo?.apply { type = 1 }).filterNotNullTo(ArrayList()))
                    adapter.setNewData(page.vipBenefitsList)
                    // vipLibraryInfo is read without a null check, so the page's model must always
                    // supply it.
                    findViewById<TextView>(R.id.libraryTitleView).text = page.vipLibraryInfo.title
                    libraryAdapter.setNewData(page.vipLibraryInfo.categoryList)
                    showRecommendBooks(page)
                }
                is RequestResult.Error -> result.exception?.message?.let { ToastUtil.showToast(this@VipsMembershipActivity, it) }
            }
        }
    }

    /** One titled row of book covers for each recommended list. */
    private fun showRecommendBooks(page: VipsMembershipPage) {
        val container = findViewById<LinearLayout>(R.id.recommendContainer)
        // Cleared first, so a second call replaces the rows instead of stacking new rows under the
        // old ones.
        container.removeAllViews()
        for (info in page.recommendBookList) {
            // setPadding takes pixels, so these gaps are not scaled by screen density.
            container.addView(TextView(this).apply { text = info.title; setPadding(16, 16, 16, 8) })
            // Each row has its own adapter, so a click position maps into that row's bookList.
            val books = VipsMembershipRecommendBookListAdapter()
            books.setNewData(info.bookList)
            books.setOnItemClickListener { _, _, position -> NdActionUtil.handleAction(this, books.data[position].url) }
            container.addView(RecyclerView(this).apply {
                layoutManager = LinearLayoutManager(this@VipsMembershipActivity, LinearLayoutManager.HORIZONTAL, false)
                adapter = books
            })
        }
    }
}
