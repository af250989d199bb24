/*
 * Pages are fetched from BookRepository one at a time. pageIndex holds the last page shown and
 * pageCount the total the server reports, and the loading flag stops scroll events from starting a
 * second request while one is pending. The first page replaces the adapter's data and later pages
 * are appended.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.ui.adapter.BookListAdapter
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * A book list (a category's or a rank's books, c3/v1/book/list) by list id and type, a page at a
 * time: the next page loads when the list is scrolled to its end.
 */
class BookListActivity : BaseBusActivity() {

    companion object {
        fun start(
            context: Context?, title: String, id: String, type: String, channel: String,
            isVipArea: Boolean = false, sendId: String = ""
        ) {
            // A null context starts nothing.
            if (context == null) {
                return
            }
            val intent = Intent(context, BookListActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            intent.putExtra("channel", channel)
            intent.putExtra("isVipArea", isVipArea)
            intent.putExtra("sendId", sendId)
            context.startActivity(intent)
        }
    }

    private val repository by lazy { BookRepository() }
    private val adapter = BookListAdapter()
    private var pageIndex = 0
    /**
     * Starting at 1 lets the first loadNextPage pass the pageIndex >= pageCount check before the
     * server's real count is known.
     */
    private var pageCount = 1
    private var loading = false

    override fun getLayoutResId(): Int = R.layout.activity_book_list

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = intent.getStringExtra("title")
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        val sendId = intent.getStringExtra("sendId") ?: ""
        // The whole loaded list goes to the detail screen with the tapped position, so that screen
        // can move among the books already loaded.
        adapter.setOnItemClickListener { _, _, position ->
            val book = adapter.getItem(position) ?: return@setOnItemClickListener
            SensorsDataHelper.reportCDClick(book.cdTrackPosition)
            BookDetailActivity.start(this, adapter.data.map { BookDetailBannerItem(it.bookId, it.coverUrl) }, position, sendId)
        }
        findViewById<RecyclerView>(R.id.bookListRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BookListActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) is false once the list is at its bottom. onScrolled
                    // can fire several times there, and the loading check absorbs the repeats.
                    if (!recyclerView.canScrollVertically(1)) loadNextPage()
                }
            })
        }
        loadNextPage()
    }

    private fun loadNextPage() {
        // For example, after page 3 of a three-page list, pageIndex 3 >= pageCount 3, so no
        // further request is made.
        if (loading || pageIndex >= pageCount) return
        loading = true
        lifecycleScope.launch {
            val result = repository.getBookListPage(
                intent.getStringExtra("id") ?: "",
                intent.getStringExtra("type") ?: "",
                intent.getStringExtra("channel") ?: "",
                pageIndex + 1
            )
            if (result is RequestResult.Success) {
                val detail = result.value.listDetail
                // pageIndex advances only on success, so a failed page is requested again with the
                // same number on the next scroll.
                pageIndex++
                pageCount = detail.pageCount
                if (pageIndex == 1) adapter.setNewData(detail.bookList) else adapter.addData(detail.bookList)
            }
            // Cleared after either outcome so that later scrolls can load again.
            loading = false
        }
    }
}
