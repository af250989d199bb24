/*
 * Comment pages are fetched through CommentRepository, with pageIndex, pageCount and loading
 * tracking the pages shown. The LiveEventBus key commentChanged carries a book id. This screen
 * posts it after a delete, other screens may post it too, and every post for this book reloads the
 * list from page 1. A fresh start must go through reload, because reload resets the paging state
 * that loadPage checks.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.CommitSubCommentResultPage
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.ui.adapter.CommentListAdapter
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * All comments of one book, a page of 20 at a time (the next page loads when the list reaches its
 * end). Tapping a comment opens its replies; the user's own comments can be deleted.
 */
class CommentListActivity : BaseBusActivity() {
    private val repository = CommentRepository()
    private val adapter = CommentListAdapter()
    private var bookId = ""
    private var pageIndex = 0
    private var pageCount = 1
    private var loading = false

    override fun getLayoutResId(): Int = R.layout.activity_comment_list

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        bookId = intent?.getStringExtra("bookId") ?: ""
        // Without a book id there is nothing to load, so the screen closes at once.
        if (bookId.isBlank()) {
            finish()
            return
        }
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter.setEmptyView(layoutInflater.inflate(R.layout.comment_list_empty_view, recyclerView, false))
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val comment = adapter.getItem(position) ?: return@OnItemClickListener
            CommentReplyListActivity.start(this, bookId, comment.commentId)
        }
        // Only the dislikeView child is handled; it sends commitReport for the comment at that
        // position.
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            if (view.id == R.id.dislikeView) deleteComment(position)
        }
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The page > pageCount check in loadPage stops these calls after the last page.
                if (!recyclerView.canScrollVertically(1)) loadPage(pageIndex + 1)
            }
        })
        // Bound to this activity's lifecycle; posts for other books are ignored.
        LiveEventBus.get<String>("commentChanged").observe(this) {
            if (it == bookId) reload()
        }
        reload()
    }

    private fun reload() {
        pageIndex = 0
        pageCount = 1
        // Cleared so that the reload is not refused while an older request is still pending.
        loading = false
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        if (loading || page > pageCount) return
        loading = true
        launch {
            val result = repository.getBookCommentList(bookId, page)
            // Cleared before the result is checked, so after an error the next scroll can try the
            // same page again.
            loading = false
            if (result is RequestResult.Success) {
                // A null value ends here without changing pageIndex or the list.
                val listPage = result.value ?: return@launch
                // Each comment's emojiContent is filled from its plain content before the adapter
                // binds it.
                listPage.commentList.forEach { it.emojiContent = it.content }
                pageIndex = page
                pageCount = listPage.pageCount
                if (page == 1) {
                    adapter.setNewData(listPage.commentList)
                } else {
                    // Later pages are appended to the adapter's own list, and every row is
                    // redrawn.
                    adapter.data.addAll(listPage.commentList)
                    adapter.notifyDataSetChanged()
                }
            } else if (result is RequestResult.Error) {
                ToastUtil.showToast(this@CommentListActivity, result.exception?.message)
            }
        }
    }

    private fun deleteComment(position: Int) {
        val comment = adapter.getItem(position) ?: return
        launch {
            val result = repository.commitReport(comment.commentId)
            // On success a message is shown only when the value is a CommitSubCommentResultPage
            // that carries one.
            if (result is RequestResult.Success) {
                (result.value as? CommitSubCommentResultPage)?.message?.let { ToastUtil.showToast(this@CommentListActivity, it) }
                // This screen's own observer receives the post and reloads from page 1.
                LiveEventBus.get<String>("commentChanged").post(bookId)
            } else if (result is RequestResult.Error) {
                ToastUtil.showToast(this@CommentListActivity, result.exception?.message)
            }
        }
    }

    companion object {
        fun start(context: Context?, bookId: String) {
            // A null context or a blank book id starts nothing.
            if (context == null || bookId.isBlank()) return
            context.startActivity(Intent(context, CommentListActivity::class.java).putExtra("bookId", bookId))
        }
    }
}
