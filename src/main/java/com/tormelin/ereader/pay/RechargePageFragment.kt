/*
 * Builds one page of the recharge pager from its page argument. Page 0 shows the coin list. Page 1
 * shows the sign cards followed by their rules. Any other value shows the VIP list, the SVIP list
 * and the rules joined in one ConcatAdapter. Each page observes only its own result and refills
 * its adapters on every new value, so the three pages load independently.
 */
package com.tormelin.ereader.pay

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.base.BaseFragment
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader3.R

/**
 * One page of the recharge screen: the list of its tab (coins, sign cards, or VIP then SVIP cards) from the
 * activity's [RechargeViewModel], the card pages with their rules below. Tapping an item selects it and hands it to the
 * view model's payRequest.
 */
class RechargePageFragment : BaseFragment() {

    companion object {
        /**
         * The page index travels in the arguments, so a fragment recreated by the system still
         * knows which list it shows.
         */
        fun newInstance(page: Int) = RechargePageFragment().apply {
            arguments = Bundle().apply { putInt("page", page) }
        }
    }

    override fun getLayoutResId() = R.layout.recharge_page_fragment

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Taken from the activity, so all three pages share one view model and one payRequest.
        val viewModel = getActivityViewModel(RechargeViewModel::class.java)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(context)
        // Missing arguments fall back to page 0, the coin list.
        when (arguments?.getInt("page") ?: 0) {
            0 -> {
                val adapter = RechargeCoinAdapter()
                list.adapter = adapter
                // Observed with the view's lifecycle, so a page whose view is recreated receives
                // the latest result again.
                viewModel.coinPageResult.observe(viewLifecycleOwner) { result ->
                    val page = result.value ?: return@observe showError(result)
                    adapter.setNewData(page.itemList)
                    // The listener is set again on each result so that it captures that result's
                    // paySource.
                    adapter.setOnItemClickListener { _, _, position ->
                        adapter.selectItem(position)
                        val item = adapter.data[position]
                        // The coin price is passed on as the text the item already holds, while
                        // the other pages turn a number into text.
                        viewModel.payRequest.value = PayRequestItem(item.id, item.itemId, item.shopItemId.toString(),
                            item.price, item.hwItemId, paySource = page.paySource)
                    }
                }
            }
            1 -> {
                val adapter = RechargeSignCardAdapter()
                val rules = RechargeRulesAdapter()
                // ConcatAdapter shows the rules after the cards in the same scrolling list.
                list.adapter = ConcatAdapter(adapter, rules)
                viewModel.signCardPageResult.observe(viewLifecycleOwner) { result ->
                    val page = result.value ?: return@observe showError(result)
                    adapter.setNewData(page.itemList)
                    rules.setNewData(page.ruleList)
                    adapter.setOnItemClickListener { _, _, position ->
                        val item = adapter.data[position]
                        adapter.selectItem(item)
                        viewModel.payRequest.value = PayRequestItem(item.id, item.itemId, item.shopItemId,
                            item.money.toString(), item.hwItemId, paySource = page.paySource)
                    }
                }
            }
            else -> {
                val vipAdapter = RechargeVipsCardAdapter(false)
                val svipAdapter = RechargeVipsCardAdapter(true)
                val rules = RechargeRulesAdapter()
                list.adapter = ConcatAdapter(vipAdapter, svipAdapter, rules)
                viewModel.vipsCardPageResult.observe(viewLifecycleOwner) { result ->
                    val page = result.value ?: return@observe showError(result)
                    vipAdapter.setNewData(page.vipItems)
                    svipAdapter.setNewData(page.svipItems)
                    rules.setNewData(page.ruleList)
                    // Each adapter is paired with the other, so selecting in one list clears the
                    // selection in the other and leaves one chosen card across VIP and SVIP.
                    for ((adapter, other) in listOf(vipAdapter to svipAdapter, svipAdapter to vipAdapter)) {
                        adapter.setOnItemClickListener { _, _, position ->
                            val item = adapter.data[position]
                            other.selectItem(null)
                            adapter.selectItem(item)
                            // Only VIP and SVIP requests carry the last purchase and the upgrade
                            // mode taken from the page.
                            viewModel.payRequest.value = PayRequestItem(item.id, item.itemId, item.shopItemId,
                                item.needMoney.toString(), item.hwItemId, paySource = page.paySource,
                                lastBuyItemId = page.lastBuyItemId, lastBuyToken = page.lastBuyPurchaseToken,
                                vipUpgradeMode = page.vipUpgradeMode)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a toast only for a failure that has a message; a success whose value is null leaves
     * the page as it was, without notice.
     */
    private fun showError(result: Result2<*>) {
        (result as? Result2.Failure)?.exception?.message?.let { ToastUtil.showToast(requireContext(), it) }
    }
}
