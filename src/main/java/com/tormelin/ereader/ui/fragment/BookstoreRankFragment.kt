/*
 * Shows the ranks as a vertical tab strip and the books of the selected rank in a list beside it.
 * The rank tabs are fetched once, then the first tab is selected. Books are loaded only from the
 * tab-selected listener, which looks up rankTabList by position and asks BookRepository for page 1
 * of that rank. selectedRankTab records the latest request, so a reply that arrives late for a tab
 * the user has already left is dropped instead of replacing the list.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreRankTab
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.adapter.BookstoreRankAdapter
import com.tormelin.ereader.ui.adapter.RankTabAdapter
import com.tormelin.ereader.widget.verticaltablayout.VerticalTabLayout
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The ranking page of the bookstore: the server's rank tabs down the side, the books of the selected
 * rank (its first page of c3/v1/book/list) beside them.
 */
class BookstoreRankFragment : BaseBusFragment() {

    companion object {
        fun newInstance() = BookstoreRankFragment()
    }

    private val bookstoreRepository by lazy { BookstoreRepository() }
    private val bookRepository by lazy { BookRepository() }
    private val adapter = BookstoreRankAdapter()
    private var rankTabList = ArrayList<BookstoreRankTab>()
    /**
     * The tab of the last book request; loadRankBooks compares a reply's tab against it by
     * identity.
     */
    private var selectedRankTab: BookstoreRankTab? = null

    override fun getLayoutResId(): Int = R.layout.fragment_bookstore_rank

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rankBookRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BookstoreRankFragment.adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            BookDetailActivity.start(context, adapter.data.map { BookDetailBannerItem(it.bookId, it.coverUrl) }, position)
        }
        val tabLayout = view.findViewById<VerticalTabLayout>(R.id.rankTabLayout)
        // Registered before any tabs exist. A position outside rankTabList is ignored, and because
        // the field is read on each call, the listener sees the list assigned after loading.
        tabLayout.addOnTabSelectedListener { position -> rankTabList.getOrNull(position)?.let { loadRankBooks(it) } }
        launch {
            val result = bookstoreRepository.getRankTabList()
            if (result is RequestResult.Success) {
                rankTabList = result.value.rankTabList
                tabLayout.setTabAdapter(RankTabAdapter(rankTabList.map { it.name }))
                tabLayout.setTabSelected(0)
            }
        }
    }

    /**
     * Loads only page 1, with moreType and channel sent as strings.
     */
    private fun loadRankBooks(tab: BookstoreRankTab) {
        selectedRankTab = tab
        launch {
            val result = bookRepository.getBookListPage(tab.moreId, tab.moreType.toString(), tab.channel.toString(), 1)
            // Uses === so that only the tab object selected last can fill the list: tap A then B,
            // and A's reply is ignored whenever it arrives.
            if (result is RequestResult.Success && tab === selectedRankTab) {
                adapter.setNewData(result.value.listDetail.bookList)
            }
        }
    }
}
