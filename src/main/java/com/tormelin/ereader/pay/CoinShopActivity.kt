/*
 * Runs a coin shop screen. On creation it wires three lists (coin items, daily bundles and payment
 * methods), shows the balance already held, then fetches one CoinShopPage whose lists fill the
 * adapters. The coin list and the payment row each keep one selection. The buy button pays for the
 * selected coin item, while tapping a bundle card pays for it at once. Both paths build a
 * PayRequestItem and meet in pay, which adds the selected payment method and the launch extras.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.pay.base.PayApiService
import com.tormelin.ereader.pay.base.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.pay.base.model.CoinShopPage
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The coin shop of coin-shop users: the daily coin bundles, the coin items and the payment methods from the server; buying goes through
 * [PayBizManager], and a successful payment refreshes the balance shown.
 */
class CoinShopActivity : BaseBusActivity() {

    companion object {
        /**
         * A null activity starts nothing. Missing arguments become empty strings, and pay later
         * reads pageSource and bookId back from these extras.
         */
        fun start(activity: Activity?, pageSource: String = "", bookId: String = "", activityId: String = "") {
            activity ?: return
            activity.startActivity(Intent(activity, CoinShopActivity::class.java).apply {
                putExtra("pageSource", pageSource)
                putExtra("bookId", bookId)
                putExtra("activityId", activityId)
            })
        }
    }

    private val coinAdapter = CoinShopCoinListAdapter()

    private val paymentAdapter = CoinShopPaymentListAdapter()

    private val bundleAdapter = CoinShopBundleCardAdapter()

    /**
     * Starts as an empty page so buy and buyBundle can read paySource before the server answers;
     * it is replaced whole by the loaded page.
     */
    private var page = CoinShopPage()

    override fun getLayoutResId(): Int = R.layout.activity_coin_shop

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CoinShopActivity)
            adapter = coinAdapter
        }
        findViewById<RecyclerView>(R.id.bundleListView).apply {
            layoutManager = LinearLayoutManager(this@CoinShopActivity)
            adapter = bundleAdapter
        }
        bundleAdapter.setItemClickListener(object : CoinShopBundleCardAdapter.OnItemClickListener {
            override fun onItemClick(adapter: CoinShopBundleCardAdapter?, view: View?, position: Int) {
                // A bundle is bought on tap, without the buy button and without touching the coin
                // selection.
                bundleAdapter.getItem(position)?.let { buyBundle(it) }
            }
        })
        findViewById<RecyclerView>(R.id.paymentListView).apply {
            layoutManager = LinearLayoutManager(this@CoinShopActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = paymentAdapter
        }
        // Single selection: every item's isSelected is rewritten so only the tapped one is true,
        // then the whole list is redrawn.
        coinAdapter.setOnItemClickListener { _, _, position ->
            coinAdapter.data.forEachIndexed { index, item -> item.isSelected = index == position }
            coinAdapter.notifyDataSetChanged()
        }
        paymentAdapter.setOnItemClickListener { _, _, position -> paymentAdapter.setSelectedPosition(position) }
        findViewById<TextView>(R.id.buyBtn).setOnClickListener { buy() }
        // Tied to this activity's lifecycle; any recharge success, whatever its payload, triggers
        // a balance refresh.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(this) { refreshBalance() }
        // Shows the amounts UserManager already holds, 0 for either one when no user is loaded,
        // before the network answers.
        showBalance()
        launch {
            val result = ReaderHttpRequest.httpExecute {
                CDHttpRequest.getApiService(PayApiService::class.java).getCoinShopPage(CDHttpRequest.createRequestBody())
            }
            when (result) {
                is RequestResult.Success -> {
                    // A success with no body falls back to an empty page, and the three lists are
                    // reset to its lists.
                    page = result.value ?: CoinShopPage()
                    coinAdapter.setNewData(page.itemList)
                    bundleAdapter.setItems(page.dailyCoinsBundleList)
                    paymentAdapter.setNewData(page.paymentList)
                }
                is RequestResult.Error -> result.exception?.message?.let { ToastUtil.showToast(this@CoinShopActivity, it) }
            }
        }
    }

    private fun buy() {
        // Nothing happens until a coin item has been selected.
        val item = coinAdapter.data.firstOrNull { it.isSelected } ?: return
        // Only coin items carry their coupon, and the hwItemId slot is left empty in this shop.
        pay(PayRequestItem(item.id, item.itemId, item.shopItemId.toString(), price(item.price), "", item.couponId, page.paySource))
    }

    /**
     * Bundles keep PayRequestItem's default coupon and pass their shopItemId unchanged.
     */
    private fun buyBundle(item: CoinShopDailyCoinsBundleItem) =
        pay(PayRequestItem(item.id, item.itemId, item.shopItemId, price(item.price), "", paySource = page.paySource))

    /** Pays for the request with the chosen payment method. */
    private fun pay(request: PayRequestItem) {
        // Stops silently when the selected position lies outside the payment list, for instance
        // while that list is still empty.
        val payment = paymentAdapter.data.getOrNull(paymentAdapter.getSelectedPosition()) ?: return
        PayBizManager.payByPaymentType(
            this, 0, payment.code, request,
            payment, intent.getStringExtra("pageSource") ?: "", intent.getStringExtra("bookId") ?: ""
        )
    }

    /**
     * Whole prices lose the fraction: 12.0 gives "12", while 12.5 stays "12.5".
     */
    private fun price(price: Double) = if (price % 1.0 == 0.0) price.toLong().toString() else price.toString()

    private fun refreshBalance() {
        launch {
            // autoLogin runs first so that showBalance reads whatever user UserManager holds after
            // it returns.
            UserRepository.getInstance().autoLogin()
            showBalance()
        }
    }

    private fun showBalance() {
        findViewById<TextView>(R.id.balanceView).text =
            getString(R.string.coin_shop_balance, UserManager.user?.money ?: 0, UserManager.user?.giftMoney ?: 0)
    }
}
