/*
 * Shows a bottom-sheet list of bulk-purchase options for one book, with the user's balance, and
 * lets the user buy the selected option or switch an auto-buy setting. doOnViewCreated looks up
 * the views, shows a progress dialog, registers observers on BulkBuyViewModel and LiveEventBus,
 * then asks the view model for the page. Results come back through observers: a loaded page goes
 * to bindPage, which fills the list and settles selectedInfo, and purchase results are reported to
 * PurchaseListener. The buy button either purchases directly or opens a charge action, and a later
 * rechargeSuccess event resumes the purchase with the same selectedInfo. bookId, fromPage, autoBuy
 * and extraInfo must be set through newInstance before the view is created, because loading and
 * purchasing read them.
 */
package com.tormelin.ereader.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.BulkBuyInfo
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.ui.adapter.BulkBuyDialogListAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.BulkBuyViewModel
import com.tormelin.ereader3.R
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Implements View.OnClickListener itself, so the close button, the buy button and the auto-buy row
 * all share one onClick that dispatches on the view id.
 */
class BulkBuyDialogFragment : BottomDialogFragment(), View.OnClickListener {
    /**
     * Set through newInstance and passed to the list adapter's constructor; applyTheme uses night
     * styling only when this and night mode are both true.
     */
    private var autoBuy: Boolean = false
    private var bookId: String = ""
    private var fromPage: String = ""
    private var extraInfo: String = ""
    /**
     * Set to true in onDismiss.
     */
    private var dismissed: Boolean = false
    /**
     * Read only for isNightMode in applyTheme.
     */
    private val readBookControl: ReadPageSettings by lazy {
        ReadPageSettings.getInstance()
    }

    private var emptyContentView: TextView? = null
    private var emptyIconView: ImageView? = null
    private var emptyGroupView: View? = null
    private var balanceView: TextView? = null
    private var titleView: TextView? = null
    private var closeBtn: ImageView? = null
    private var contentGroupView: View? = null
    private var recyclerView: RecyclerView? = null

    /**
     * The option the buy button acts on. It is kept across page reloads because bindPage matches
     * it by autoId against the new list instead of clearing it.
     */
    private var selectedInfo: BulkBuyInfo? = null
    /**
     * Starts as an empty page so that onClick and refreshAutoBuyCheckbox can read status before
     * the first load arrives; bindPage replaces it.
     */
    private var bulkBuyPage = BulkBuyInfoPage()
    private var listAdapter: BulkBuyDialogListAdapter? = null
    private var rootView: View? = null
    /**
     * Shown while the page loads and while a purchase runs; each result handler dismisses it, and
     * onDismiss closes it if it is still showing.
     */
    private var progressDialog: SimpleProgressDialog? = null

    //自动购买区域
    private var autoBulkBuyGroupView: View? = null
    private var autoBulkBuyCheckboxView: ImageView? = null
    private var autoBulkBuyHintView: TextView? = null

    //购买按钮区域
    private var buyBtn: View? = null
    private var buyBtnLine1View: TextView? = null
    private var buyBtnLine2View: TextView? = null
    private var buyBtnTipIconView: ImageView? = null

    private val viewModel: BulkBuyViewModel by lazy {
        getViewModel(BulkBuyViewModel::class.java)
    }

    /**
     * Assigned by the caller or taken from the host in onAttach. It is cleared in dismiss and
     * onDestroy, so no result is reported after the dialog closes.
     */
    var listener: PurchaseListener? = null

    /**
     * timingReported and viewCreateTime let onResume report the load time exactly once for each
     * instance.
     */
    var timingReported = false
    var viewCreateTime = 0L
    /**
     * Hides the balance, empty and content sections until data arrives. The progress dialog stays
     * up until handleBulkBuyPage receives a Success or Failure.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        viewCreateTime = System.currentTimeMillis()

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        rootView = view
        closeBtn = view.findViewById(R.id.closeBtn)
        closeBtn?.setOnClickListener(this)
        titleView = view.findViewById(R.id.titleView)
        balanceView = view.findViewById(R.id.balanceView)
        emptyGroupView = view.findViewById(R.id.emptyGroupView)
        emptyIconView = view.findViewById(R.id.emptyIconView)
        emptyContentView = view.findViewById(R.id.emptyContentView)
        contentGroupView = view.findViewById(R.id.contentGroupView)
        recyclerView = view.findViewById(R.id.recyclerView)
        buyBtn = view.findViewById(R.id.buyBtn)
        buyBtn?.setOnClickListener(this)
        buyBtnLine1View = view.findViewById(R.id.buyBtnLine1View)
        buyBtnLine2View = view.findViewById(R.id.buyBtnLine2View)
        buyBtnTipIconView = view.findViewById(R.id.buyBtnTipIconView)
        autoBulkBuyGroupView = view.findViewById(R.id.autoBulkBuyGroupView)
        autoBulkBuyGroupView?.setOnClickListener(this)
        autoBulkBuyCheckboxView = view.findViewById(R.id.autoBulkBuyCheckboxView)
        autoBulkBuyHintView = view.findViewById(R.id.autoBulkBuyHintView)

        // A tap moves the adapter's selection, copies the selected item into selectedInfo and
        // relabels the buy button to match.
        listAdapter = BulkBuyDialogListAdapter(autoBuy).apply {
            setOnItemClickListener { adapter, _, position ->
                listAdapter?.setSelectedPosition(position)
                selectedInfo = listAdapter?.getSelectedItem()
                refreshBuyButton()
            }
        }
        recyclerView?.adapter = listAdapter
        // Styles the views before any data arrives; bindPage applies the theme again after
        // loading.
        applyTheme()
        balanceView?.visibility = View.GONE
        emptyGroupView?.visibility = View.GONE
        contentGroupView?.visibility = View.GONE
        progressDialog = SimpleProgressDialog(requireContext()).also {
            it.show()
        }
        observeViewModel()
        viewModel.loadPage(bookId, fromPage)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> dismiss()
            // Nothing happens when no option is selected. With status 2 the option is bought at
            // once. With status 3 a non-blank chargeUrl is opened with extraInfo as the page
            // source, and a later rechargeSuccess event finishes the purchase. Any other status
            // does nothing, and refreshBuyButton disables the button in those cases.
            R.id.buyBtn -> {
                selectedInfo?.let {
                    when (it.batchBuyStatus) {
                        2 -> {
                            progressDialog?.show()
                            viewModel.purchase(bookId, fromPage, it.value)
                        }
                        3 -> {
                            if (!it.chargeUrl.isNullOrBlank()) {
                                NdActionUtil.handleAction(
                                    activity,
                                    it.chargeUrl,
                                    LocalNdActionExtraParams(pageSource = extraInfo, bookId = bookId)
                                )
                            }
                        }
                        else -> {

                        }
                    }
                }
            }
            // Status 0 asks to turn auto-buy on and status 1 asks to turn it off. For any other
            // status the row is hidden by refreshAutoBuyCheckbox. The local status flips only when
            // handleBuyResult receives Success.
            R.id.autoBulkBuyGroupView -> {
                when (bulkBuyPage.status) {
                    0 -> {
                        viewModel.setAutoBuy(bookId, true)
                    }
                    1 -> {
                        viewModel.setAutoBuy(bookId, false)
                    }
                }
            }
        }
    }

    /**
     * Each observer is bound to this fragment's lifecycle. The three recharge events come from
     * LiveEventBus, and the rest come from the view model.
     */
    private fun observeViewModel() {
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this) { result ->
                startPurchase(result)
            }
        LiveEventBus.get("rechargeFailed", LocalRechargeResult::class.java).observe(this) { result ->
            onRechargeFailed(result)
        }
        LiveEventBus.get("rechargeCancel", LocalRechargeResult::class.java)
            .observe(this) { result ->
                onRechargeCancel(result)
            }

        viewModel.pageResult.observe(this) { result ->
            handleBulkBuyPage(result)
        }
        viewModel.buyResponse.observe(this) { result ->
            handleBuyResponse(result)
        }
        // autoBuyResult carries the result of setAutoBuy, not of a purchase.
        viewModel.autoBuyResult.observe(this) { result ->
            handleBuyResult(result)
        }

        viewModel.bulkBuyInfo.observe(this) { result ->
            onBulkBuyInfoChanged(result)
        }

    }

    /**
     * A null option only dismisses the progress dialog. A non-null option replaces the selection
     * and starts a purchase of it straight away, without a button press.
     */
    private fun onBulkBuyInfoChanged(result: BulkBuyInfo?) {
        if (result == null) {
            progressDialog?.dismiss()
        } else {
            selectedInfo = result
            viewModel.purchase(
                bookId,
                fromPage,
                result.value
            )
        }
    }

    /**
     * Ignores the recharge details and buys the stored selection through purchaseAfterRecharge. If
     * nothing is selected, no purchase starts.
     */
    private fun startPurchase(result: LocalRechargeResult) {
        selectedInfo?.let {
            progressDialog?.show(resources.getString(R.string.wait_for_purchase))
            viewModel.purchaseAfterRecharge(bookId, fromPage, it)
        }
    }

    private fun onRechargeFailed(result: LocalRechargeResult) {

    }

    private fun onRechargeCancel(result: LocalRechargeResult) {

    }

    /**
     * On success, status is flipped locally instead of reloading the page. For example, status 0
     * with setAutoBuy(true) succeeding becomes 1 and the checkbox shows as selected, while any
     * status other than 0 becomes 0. Failures show a toast only when the exception message is
     * non-blank.
     */
    private fun handleBuyResult(result: Result2<*>) {
        progressDialog?.dismiss()
        when (result) {
            is Result2.Success -> {
                if (bulkBuyPage.status == 0) {
                    bulkBuyPage.status = 1
                } else {
                    bulkBuyPage.status = 0
                }

                refreshAutoBuyCheckbox()
            }
            is Result2.Failure -> {
                if (!result.exception?.message.isNullOrBlank()) {
                    ToastUtil.showToast(context, result.exception?.message)
                }
            }
            is Result2.Empty -> {

            }
        }
    }

    /**
     * On success listener.onResult must run before dismiss, because dismiss clears listener. The
     * success toast appears only when value is non-null. On failure the dialog stays open after
     * reporting false, so the user can pick again.
     */
    private fun handleBuyResponse(result: Result2<*>) {
        when (result) {
            is Result2.Success -> {
                progressDialog?.dismiss()
                result.value?.let {
                    // An empty message falls back to the generic success text; otherwise the
                    // server's message is shown.
                    if (result.message.isNullOrEmpty()) {
                        ToastUtil.showToast(context, R.string.buy_success)
                    } else {
                        ToastUtil.showToast(context, result.message)
                    }

                }
                listener?.onResult(bookId, true)
                dismiss()
            }

            is Result2.Failure -> {
                progressDialog?.dismiss()
                if (!result.exception?.message.isNullOrBlank()) {
                    ToastUtil.showToast(context, result.exception?.message)
                }
                listener?.onResult(bookId, false)
            }

            is Result2.Empty -> {

            }
        }
    }

    /**
     * A successful value is treated as a BulkBuyInfoPage and bound. On failure the sections stay
     * as they were; after the first load they are still hidden.
     */
    private fun handleBulkBuyPage(result: Result2<*>) {
        when (result) {
            is Result2.Success -> {
                progressDialog?.dismiss()
                result.value?.let {
                    bindPage(it as BulkBuyInfoPage)
                }
            }
            is Result2.Failure -> {
                progressDialog?.dismiss()
                if (!result.exception?.message.isNullOrBlank()) {
                    ToastUtil.showToast(context, result.exception?.message)
                }
            }
            is Result2.Empty -> {

            }
        }
    }

    /**
     * A non-blank freeMessage shows the empty state with that text instead of the list. In that
     * case the button and checkbox are not refreshed.
     */
    fun bindPage(bulkBuyPage: BulkBuyInfoPage) {
        this.bulkBuyPage = bulkBuyPage
        applyTheme()
        balanceView?.visibility = View.VISIBLE

        //余额
        balanceView?.text =
            resources.getString(R.string.read_page_balance_hint) + resources.getString(R.string.money_suffix, bulkBuyPage.userCoins.toString()) +
                    " | " + resources.getString(R.string.gift_money_suffix, bulkBuyPage.giftMoney.toString())


        if (bulkBuyPage.freeMessage.isNullOrBlank()) {
            emptyGroupView?.visibility = View.GONE
            contentGroupView?.visibility = View.VISIBLE
            listAdapter?.setNewData(bulkBuyPage.bulkBuyInfoList)
            // With no prior selection, the first isDefault item is chosen. For example, in a list
            // of three where only the second is default, position 1 is selected. If none is
            // default, nothing is selected and the button falls back to the adapter's selection.
            if (selectedInfo == null) {
                for ((index, bulkBuyInfo) in bulkBuyPage.bulkBuyInfoList.withIndex()) {
                    if (bulkBuyInfo.isDefault) {
                        listAdapter?.setSelectedPosition(index)
                        selectedInfo = bulkBuyInfo
                        break
                    }
                }
            } else {
                // selectedInfo is non-null in this branch. A matching autoId swaps in the freshly
                // loaded object so its status and texts are current. With no match, the old object
                // is kept.
                for ((index, bulkBuyInfo) in bulkBuyPage.bulkBuyInfoList.withIndex()) {
                    if (bulkBuyInfo.autoId == selectedInfo!!.autoId) {
                        listAdapter?.setSelectedPosition(index)
                        selectedInfo = bulkBuyInfo
                        break
                    }
                }
            }
            // Runs after the selection has settled, so the button reflects the chosen option.
            refreshBuyButton()
            refreshAutoBuyCheckbox()
        } else {
            emptyGroupView?.visibility = View.VISIBLE
            emptyContentView?.text = bulkBuyPage.freeMessage
            contentGroupView?.visibility = View.GONE
        }
    }

    /**
     * Night styling needs both autoBuy and night mode. In night mode with autoBuy false, the day
     * styling is used.
     */
    private fun applyTheme() {
        if (autoBuy && readBookControl.isNightMode) {
            rootView?.setBackgroundResource(R.drawable.bulk_buy_dialog_night_bg)
            closeBtn?.setImageResource(R.drawable.bulk_buy_dialog_close_night_icon)

            titleView?.setTextColor(Color.parseColor("#8c8c8c"))

            balanceView?.setTextColor(Color.parseColor("#cc8c8c8c"))
            emptyIconView?.setImageResource(R.drawable.bulk_buy_dialog_empty_night_icon)
            emptyContentView?.setTextColor(Color.parseColor("#cc8c8c8c"))

            buyBtn?.setBackgroundResource(R.drawable.bulk_buy_buy_btn_night_bg)
            buyBtnLine1View?.setTextColor(
                resources.getColor(
                    R.color.bulk_buy_btn_btn_text_night_color
                )
            )
            buyBtnLine2View?.setTextColor(
                resources.getColor(
                    R.color.bulk_buy_btn_btn_text_night_color
                )
            )

            buyBtnTipIconView?.setImageResource(R.drawable.bulk_buy_buy_btn_tip_icon_night)

            autoBulkBuyCheckboxView?.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
            autoBulkBuyHintView?.setTextColor(Color.parseColor("#cc8c8c8c"))
        } else {
            rootView?.setBackgroundResource(R.drawable.bulk_buy_dialog_bg)
            closeBtn?.setImageResource(R.drawable.bulk_buy_dialog_close_icon)

            titleView?.setTextColor(resources.getColor(R.color.main_text_color))

            balanceView?.setTextColor(resources.getColor(R.color.second_text_color))

            emptyIconView?.setImageResource(R.drawable.bulk_buy_dialog_empty_icon)
            emptyContentView?.setTextColor(resources.getColor(R.color.second_text_color))

            buyBtn?.setBackgroundResource(R.drawable.bulk_buy_buy_btn_bg)
            buyBtnLine1View?.setTextColor(
                resources.getColor(
                    R.color.bulk_buy_btn_btn_text_color
                )
            )
            buyBtnLine2View?.setTextColor(
                resources.getColor(
                    R.color.bulk_buy_btn_btn_text_color
                )
            )



            buyBtnTipIconView?.setImageResource(R.drawable.bulk_buy_buy_btn_tip_icon)

            autoBulkBuyCheckboxView?.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
            autoBulkBuyHintView?.setTextColor(resources.getColor(R.color.second_text_color))
        }
    }

    /**
     * Falls back to the adapter's selection when selectedInfo is null. Status 2 and 3 enable the
     * button and status 4 disables it, while still showing the option's first-line text. With
     * status 3 and a second line, the first line shrinks from 17 to 15. Any other status shows the
     * plain buy label and stays disabled.
     */
    private fun refreshBuyButton() {
        if (selectedInfo == null) {
            selectedInfo = listAdapter?.getSelectedItem()
        }
        if (selectedInfo == null) {
            buyBtn?.isEnabled = false
            buyBtnLine1View?.text = buyBtnLine1View?.resources?.getString(R.string.buy)
            buyBtnLine1View?.textSize = 17f
            buyBtnLine2View?.visibility = View.GONE
        } else {
            when (selectedInfo?.batchBuyStatus) {
                2 -> {
                    buyBtn?.isEnabled = true
                    buyBtnLine1View?.text = buyLine1Text(buyBtnLine1View, selectedInfo)
                    buyBtnLine1View?.textSize = 17f
                    buyBtnLine2View?.visibility = View.GONE
                }
                3 -> {
                    buyBtn?.isEnabled = true
                    buyBtnLine1View?.text = buyLine1Text(buyBtnLine1View, selectedInfo)
                    buyBtnLine1View?.textSize = 17f
                    if (selectedInfo?.btnTextSecondText.isNullOrBlank()) {
                        buyBtnLine2View?.visibility = View.GONE
                    } else {
                        buyBtnLine2View?.visibility = View.VISIBLE
                        buyBtnLine2View?.text = selectedInfo?.btnTextSecondText
                        buyBtnLine1View?.textSize = 15f
                    }
                }
                4 -> {
                    buyBtn?.isEnabled = false
                    buyBtnLine1View?.textSize = 17f
                    buyBtnLine1View?.text = buyLine1Text(buyBtnLine1View, selectedInfo)
                    buyBtnLine2View?.visibility = View.GONE
                }
                else -> {
                    buyBtn?.isEnabled = false
                    buyBtnLine1View?.text = buyBtnLine1View?.resources?.getString(R.string.buy)
                    buyBtnLine1View?.textSize = 17f
                    buyBtnLine2View?.visibility = View.GONE
                }
            }

            // The tip icon is shown only when isHot is 1. With no selection its visibility is left
            // as it was.
            if (selectedInfo?.isHot == 1) {
                buyBtnTipIconView?.visibility = View.VISIBLE
            } else {
                buyBtnTipIconView?.visibility = View.GONE
            }
        }

    }

    /**
     * Uses the option's btnTextFirstLine unless it is null or blank, then falls back to the buy
     * string. It returns null when the view is null.
     */
    private fun buyLine1Text(buyBtnLine1View: TextView?, selectedInfo: BulkBuyInfo?): String? {
        return if (selectedInfo?.btnTextFirstLine.isNullOrBlank()) {
            buyBtnLine1View?.resources?.getString(R.string.buy)
        } else {
            selectedInfo?.btnTextFirstLine
        }
    }

    /**
     * The checkbox's selected state mirrors status 1, and the whole row is hidden for any status
     * other than 0 or 1.
     */
    private fun refreshAutoBuyCheckbox() {
        when (bulkBuyPage.status) {
            0 -> {
                autoBulkBuyGroupView?.visibility = View.VISIBLE
                autoBulkBuyCheckboxView?.isSelected = false
            }
            1 -> {
                autoBulkBuyGroupView?.visibility = View.VISIBLE
                autoBulkBuyCheckboxView?.isSelected = true
            }
            else -> {
                autoBulkBuyGroupView?.visibility = View.GONE
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_bulk_buy
    }

    /**
     * Only a host that implements PurchaseListener replaces the listener; otherwise a listener set
     * by the caller is kept.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PurchaseListener) {
            listener = context
        }
    }

    override fun onDestroy() {
        listener = null
        super.onDestroy()
    }

    /**
     * Clears listener first so that nothing is reported once the dialog is closing.
     */
    override fun dismiss() {
        listener = null
        super.dismiss()
    }

    /**
     * Closes a progress dialog that is still showing, so it does not stay on screen after the
     * sheet is gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissed = true
        progressDialog?.dismiss()
    }

    companion object {
        /**
         * The values are set directly on the new instance. isCancelable = false stops back presses
         * and outside taps from closing the dialog, so it closes through the close button or after
         * a successful purchase.
         */
        fun newInstance(
            bookId: String,
            fromPage: String,
            autoBuy: Boolean,
            extraInfo: String,
        ): BulkBuyDialogFragment {
            return BulkBuyDialogFragment().apply {
                this.setBookId(bookId)
                this.setFromPage(fromPage)
                this.setAutoBuy(autoBuy)
                this.setExtraInfo(extraInfo)
                isCancelable = false
            }
        }
    }

    /**
     * onResult receives true after a successful purchase and false after a failed one, always with
     * the dialog's bookId.
     */
    interface PurchaseListener {
        fun onResult(bookId: String, result: Boolean)
    }

    private fun setExtraInfo(extraInfo: String) {
        this.extraInfo = extraInfo
    }

    private fun setFromPage(fromPage: String) {
        this.fromPage = fromPage
    }

    private fun setAutoBuy(autoBuy: Boolean) {
        this.autoBuy = autoBuy
    }

    private fun setBookId(bookId: String) {
        this.bookId = bookId
    }

    /**
     * Reports once per instance the milliseconds from view creation to the first resume, under the
     * fixed id. For example, a view created at 1000 ms and resumed at 1350 ms reports 350.
     */
    override fun onResume() {
        super.onResume()
        if (!timingReported) {
            timingReported = true
            SensorsDataHelper.reportPageViewLoadTiming(
                60000015L,
                System.currentTimeMillis() - viewCreateTime
            )
        }

    }
}
