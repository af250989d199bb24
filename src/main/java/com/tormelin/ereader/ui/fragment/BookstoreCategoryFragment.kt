/*
 * Shows the bookstore categories in a grid of two columns. The grid and its click handler are set
 * up first, then one request loads every category group; their items are merged into one list in
 * server order. A tap reports the category's track position to SensorsDataHelper and opens
 * BookListActivity with the category's name, moreId, moreType as text and "0". A failed request
 * leaves the grid empty with no message.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreCategoryAdapter
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The category page of the bookstore: the categories of every group the server sends, two a row;
 * tapping one opens its book list.
 */
class BookstoreCategoryFragment : BaseBusFragment() {

    companion object {
        fun newInstance() = BookstoreCategoryFragment()
    }

    private val repository by lazy { BookstoreRepository() }
    private val adapter = BookstoreCategoryAdapter()

    override fun getLayoutResId(): Int = R.layout.fragment_bookstore_category

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.categoryRecyclerView).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = this@BookstoreCategoryFragment.adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            val category = adapter.getItem(position) ?: return@setOnItemClickListener
            SensorsDataHelper.reportCDClick(category.cdTrackPosition)
            BookListActivity.start(context, category.name, category.moreId, category.moreType.toString(), "0")
        }
        launch {
            val result = repository.getCategoryList()
            if (result is RequestResult.Success) {
                // Flattens all groups into one list, so two groups of 3 and 2 items give 5 cells.
                // A group's own heading is not shown.
                adapter.setNewData(ArrayList(result.value.categoryTabList.flatMap { it.itemList }))
            }
        }
    }
}
