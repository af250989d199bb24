/*
 * Shows the comment header and its reply pages from CommentRepository, using the same pageIndex,
 * pageCount and loading checks as the comment list. replyId and toName together name the reply
 * target. By default replyId is the comment's id and toName is empty; tapping a reply points them
 * at that reply, and a successful send points them back at the comment. After a send, the replies
 * reload from page 1 and commentChanged is posted with the book id, so the comment list reloads
 * too.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.ui.adapter.CommentReplyListAdapter
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * One comment and its replies (a page of 20 at a time), with a box to reply to the comment or,
 * after tapping a reply, to that reply's sender.
 */
class CommentReplyListActivity : BaseBusActivity() {
    private val repository = CommentRepository()
    private val adapter = CommentReplyListAdapter()
    private var bookId = ""
    private var commentId = ""
    /**
     * The id a new reply answers; it equals commentId until a reply is tapped.
     */
    private var replyId = ""
    /**
     * The name of the sender being answered; it is empty when replying to the comment itself.
     */
    private var toName = ""
    private var pageIndex = 0
    private var pageCount = 1
    private var loading = false
    private lateinit var replyInputView: EditText

    override fun getLayoutResId(): Int = R.layout.activity_comment_reply_list

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Only commentId is required. bookId may be blank and is then still sent with requests and
        // posted as it is.
        bookId = intent?.getStringExtra("bookId") ?: ""
        commentId = intent?.getStringExtra("commentId") ?: ""
        if (commentId.isBlank()) {
            finish()
            return
        }
        replyId = commentId
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        replyInputView = findViewById(R.id.replyInputView)
        findViewById<View>(R.id.sendReplyBtn).setOnClickListener { sendReply() }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val reply = adapter.getItem(position) ?: return@OnItemClickListener
            replyId = reply.replyId
            toName = reply.senderName
            // The hint shows whose reply is being answered.
            replyInputView.hint = toName
        }
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The page > pageCount check in loadPage stops these calls after the last page.
                if (!recyclerView.canScrollVertically(1)) loadPage(pageIndex + 1)
            }
        })
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        if (loading || page > pageCount) return
        loading = true
        launch {
            val result = repository.getCommentReplyList(bookId, commentId, page)
            // Cleared before the result is checked, so after an error the next scroll can retry
            // the same page.
            loading = false
            if (result is RequestResult.Success) {
                val replyPage = result.value ?: return@launch
                // The comment header is rewritten from every page that arrives, not only from the
                // first.
                findViewById<TextView>(R.id.commentNameView).text = replyPage.comment.senderName
                findViewById<TextView>(R.id.commentContentView).text = replyPage.comment.content
                replyPage.replyList.forEach { it.emojiContent = it.content }
                pageIndex = page
                pageCount = replyPage.pageCount
                if (page == 1) {
                    adapter.setNewData(replyPage.replyList)
                } else {
                    // Later pages are appended to the adapter's list, and every row is redrawn.
                    adapter.data.addAll(replyPage.replyList)
                    adapter.notifyDataSetChanged()
                }
            } else if (result is RequestResult.Error) {
                ToastUtil.showToast(this@CommentReplyListActivity, result.exception?.message)
            }
        }
    }

    private fun sendReply() {
        // The text is trimmed, so input of only spaces counts as empty and is not sent.
        val content = replyInputView.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.showToast(this, R.string.comment_content_empty)
            return
        }
        launch {
            val result = repository.commitCommentReply(commentId, replyId, toName, content)
            if (result is RequestResult.Success) {
                ToastUtil.showToast(this@CommentReplyListActivity, R.string.reply_success)
                replyInputView.setText("")
                // The target goes back to the comment itself, and the default hint returns.
                replyId = commentId
                toName = ""
                replyInputView.setHint(R.string.reply_comment_hint)
                // Resetting pageCount to 1 lets loadPage(1) pass its page check. For example, a
                // list that reported 0 pages would otherwise refuse page 1. The loading check
                // still applies.
                pageCount = 1
                loadPage(1)
                LiveEventBus.get<String>("commentChanged").post(bookId)
            } else if (result is RequestResult.Error) {
                ToastUtil.showToast(this@CommentReplyListActivity, result.exception?.message)
            }
        }
    }

    companion object {
        fun start(context: Context?, bookId: String, commentId: String) {
            // A null context or a blank comment id starts nothing.
            if (context == null || commentId.isBlank()) return
            context.startActivity(
                Intent(context, CommentReplyListActivity::class.java)
                    .putExtra("bookId", bookId)
                    .putExtra("commentId", commentId)
            )
        }
    }
}
