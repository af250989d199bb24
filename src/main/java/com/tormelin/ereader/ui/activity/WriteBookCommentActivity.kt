/*
 * Reads the book id from the extra that start puts in, and closes at once without one. It sends
 * the trimmed text and the rating bar's score through CommentRepository. The submitting flag
 * blocks a second request while one is pending. The flag is cleared when the result arrives,
 * whatever the result is. Success shows a toast, posts the event and closes the screen. An error
 * keeps the screen open with the text in place.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * Writes a comment with a score on a book. An empty text is refused before anything is sent; on
 * success the commentChanged event names the book so its detail and comment list reload.
 */
class WriteBookCommentActivity : BaseBusActivity() {
    private val repository = CommentRepository()
    /**
     * Set once in doOnCreated. It is never blank after that, because a blank id finishes the
     * activity.
     */
    private var bookId = ""
    private var submitting = false

    override fun getLayoutResId(): Int = R.layout.activity_write_book_comment

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        bookId = intent?.getStringExtra("bookId") ?: ""
        // start already refuses a blank id. This check covers intents built some other way.
        if (bookId.isBlank()) {
            finish()
            return
        }
        // The listeners are set only after the id check, so submit always has a book id.
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<View>(R.id.submitBtn).setOnClickListener { submit() }
    }

    private fun submit() {
        // The text is trimmed first, so text made only of spaces counts as empty.
        val content = findViewById<EditText>(R.id.commentInputView).text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.showToast(this, R.string.comment_content_empty)
            return
        }
        // This check comes after the empty check, so an empty text still shows its toast while a
        // request is pending.
        if (submitting) return
        submitting = true
        // rating is a Float, read at the moment of the tap.
        val score = findViewById<RatingBar>(R.id.scoreRatingView).rating
        launch {
            val result = repository.commitBookComment(bookId, content, score)
            // Cleared before the result is checked, so a failed send can be tried again from the
            // same screen.
            submitting = false
            if (result is RequestResult.Success) {
                ToastUtil.showToast(this@WriteBookCommentActivity, R.string.comment_success)
                // Posted before finish, so screens that show this book get its id and can reload.
                LiveEventBus.get<String>("commentChanged").post(bookId)
                finish()
            } else if (result is RequestResult.Error) {
                ToastUtil.showToast(this@WriteBookCommentActivity, result.exception?.message)
            }
        }
    }

    companion object {
        /** source names the opening screen ("bookDetail", "readBook"). */
        fun start(context: Context?, bookId: String, source: String) {
            if (context == null || bookId.isBlank()) return
            context.startActivity(
                Intent(context, WriteBookCommentActivity::class.java)
                    .putExtra("bookId", bookId)
                    .putExtra("source", source)
            )
        }
    }
}
