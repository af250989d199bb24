/*
 * A dialog that lists VIP or SVIP cards and starts payment for the one selected. The card list is
 * fetched once through PayApiService. The response supplies both lists and a paySource, and
 * vipType chooses which list is shown, with the first card selected. The buy button sends the
 * selected card to PayBizManager.pay with that paySource and then closes the dialog. A request
 * error shows its message as a toast.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.pay.base.PayApiService
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.ui.adapter.VipsBuyDialogVipListAdapter
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The VIP buy sheet: the VIP (0) or SVIP (1) cards from the server; buying one goes through the pay flow.
 */
class VipsBuyDialogFragment : DialogFragment() {

    companion object {
        /**
         * vipType goes into the arguments and is read only when the card list arrives.
         */
        fun newInstance(vipType: Int): VipsBuyDialogFragment = VipsBuyDialogFragment().apply {
            arguments = Bundle().apply { putInt("vipType", vipType) }
        }
    }

    private val adapter = VipsBuyDialogVipListAdapter()

    /**
     * Empty until the card list loads; a purchase made before then sends an empty paySource.
     */
    private var paySource = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_vips_buy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Selection is kept in the adapter; the buy button finds it through each card's
        // isSelected.
        adapter.setOnItemClickListener { _, _, position -> adapter.setSelectedPosition(position) }
        view.findViewById<TextView>(R.id.buyBtn).setOnClickListener {
            // With no card selected, for example before the list loads, the button does nothing.
            val card = adapter.data.firstOrNull { it.isSelected } ?: return@setOnClickListener
            PayBizManager.pay(
                activity,
                PayRequestItem(card.id, card.itemId, card.shopItemId, card.needMoney.toString(), card.hwItemId, paySource = paySource)
            )
            // Closes the dialog right after handing off to the pay flow, whether or not the
            // payment succeeds.
            dismiss()
        }
        lifecycleScope.launch {
            // httpExecute wraps the API call's outcome in a RequestResult, which the when below
            // splits into success or error.
            val result = ReaderHttpRequest.httpExecute {
                CDHttpRequest.getApiService(PayApiService::class.java).getVipsCardList(CDHttpRequest.createRequestBody())
            }
            when (result) {
                is RequestResult.Success -> {
                    // A success with a null page changes nothing.
                    val page = result.value ?: return@launch
                    paySource = page.paySource
                    // 1 shows SVIP cards. Any other value, including a missing argument (getInt
                    // gives 0), shows VIP cards.
                    adapter.setNewData(if (arguments?.getInt("vipType") == 1) page.svipItems else page.vipItems)
                    adapter.setSelectedPosition(0)
                }
                is RequestResult.Error -> result.exception?.message?.let { ToastUtil.showToast(requireContext(), it) }
            }
        }
    }
}
