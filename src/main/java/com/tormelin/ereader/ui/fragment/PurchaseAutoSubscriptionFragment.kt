/*
 * Lists the books whose chapters this user buys automatically and lets each one be opened or
 * dropped. The list is fetched once when the view is created, and a failed fetch shows the error
 * message as a toast. Tapping a row's option runs its actionUrl through NdActionUtil. Tapping its
 * cancel asks the server to turn auto-buy off, and the row is removed only after the server
 * replies with success.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.adapter.PurchaseAutoSubscriptionAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The books this user buys chapters of automatically: each row's option opens the book, its cancel turns auto-buy
 * off and takes the row away.
 */
class PurchaseAutoSubscriptionFragment : BaseBusFragment() {

    companion object {
        fun newInstance() = PurchaseAutoSubscriptionFragment()
    }

    private val adapter = PurchaseAutoSubscriptionAdapter()

    override fun getLayoutResId(): Int = R.layout.fragment_purchase_record_list

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.setOnItemChildClickListener { _, child, position ->
            val item = adapter.data.getOrNull(position) ?: return@setOnItemChildClickListener
            when (child.id) {
                R.id.optionView -> NdActionUtil.handleAction(activity, item.actionUrl)
                R.id.cancelSubsView -> launch {
                    // On success the row is found again by indexOf, because the list may have
                    // shifted while the request ran. A row that is already gone (-1) removes
                    // nothing. An error with no message shows no toast.
                    when (val result = BookRepository().updateAutoBulkBuyStatus(item.bookId, false)) {
                        is RequestResult.Success -> adapter.data.indexOf(item).takeIf { it >= 0 }?.let { adapter.remove(it) }
                        is RequestResult.Error -> result.exception?.message?.let { ToastUtil.showToast(requireContext(), it) }
                    }
                }
            }
        }
        // The first load replaces the adapter's data; an error leaves the list empty.
        launch {
            when (val result = UserRepository.getInstance().getPurchaseAutoSubscription()) {
                is RequestResult.Success -> adapter.setNewData(result.value.itemList)
                is RequestResult.Error -> result.exception?.message?.let { ToastUtil.showToast(requireContext(), it) }
            }
        }
    }
}
