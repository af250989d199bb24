/*
 * Lists the chapters this user bought, fetching one page at a time. The first page is requested
 * when the view is created, and each later page is requested when the list can no longer scroll
 * down. pageIndex and pageCount hold the server's own paging state, and the loading flag lets only
 * one request run at a time. Each page is appended to what is already shown.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.adapter.PurchaseHistoryAdapter
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The chapters this user bought, page by page as the list scrolls to its end.
 */
class PurchaseHistoryFragment : BaseBusFragment() {

    companion object {
        fun newInstance() = PurchaseHistoryFragment()
    }

    private val adapter = PurchaseHistoryAdapter()

    /**
     * The last page received; 0 means none yet.
     */
    private var pageIndex = 0

    /**
     * Starts at 1 so the first call gets past the guard (0 >= 1 is false), and is then replaced by
     * the server's page count.
     */
    private var pageCount = 1

    override fun getLayoutResId(): Int = R.layout.fragment_purchase_record_list

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires on every scroll event while the list is at its bottom; loadNextPage's
                // guard drops the repeats.
                if (!recyclerView.canScrollVertically(1)) loadNextPage()
            }
        })
        loadNextPage()
    }

    /**
     * Set while a request is running and cleared when it ends, on success or error.
     */
    private var loading = false

    private fun loadNextPage() {
        // Once the server reports pageIndex 3 of pageNum 3, every later call stops here.
        if (loading || pageIndex >= pageCount) return
        loading = true
        launch {
            // Asks for the page after the last one received. After an error pageIndex stays the
            // same, so the next scroll asks for the same page again.
            when (val result = UserRepository.getInstance().getPurchaseHistory(pageIndex + 1)) {
                is RequestResult.Success -> {
                    pageIndex = result.value.pageInfo.pageIndex
                    pageCount = result.value.pageInfo.pageNum
                    // Builds a new list from the old rows plus the new page, so earlier pages stay
                    // on screen.
                    adapter.setNewData(adapter.data + result.value.itemList)
                }
                is RequestResult.Error -> {
                    result.exception?.message?.let { ToastUtil.showToast(requireContext(), it) }
                }
            }
            loading = false
        }
    }
}
