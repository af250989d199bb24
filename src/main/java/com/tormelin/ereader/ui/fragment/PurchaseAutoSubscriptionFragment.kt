package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.adapter.PurchaseAutoSubscriptionAdapter
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The books this user buys chapters of automatically.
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
        launch {
            when (val result = UserRepository.getInstance().getPurchaseAutoSubscription()) {
                is RequestResult.Success -> adapter.setNewData(result.value.itemList)
                is RequestResult.Error -> result.exception?.message?.let { ToastUtil.showToast(requireContext(), it) }
            }
        }
    }
}
