/*
 * Shows a weekly sign-in dialog built from a WeeklySignInPage, with a featured book, a sign-in
 * button and a four-column grid of day items. onCreateDialog marks each day as past, today or
 * future and makes the last day a view type 2 cell that spans two columns. The grid's
 * SpacingItemDecoration and its span lookup both key on that type. Clicks go through onClick.
 * Signing in runs in a coroutine that calls the repository and, on success, switches the button to
 * its signed state and passes the result to the same lazily built adapter.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.business.http.HttpResult
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.kt.coroutine.AppCoroutineScopes
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.WeeklySignInPage
import com.tormelin.ereader.model.WeeklySignInResult
import com.tormelin.ereader.repository.WeeklySignInRepository
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.adapter.WeeklySignInAdapter
import com.tormelin.ereader.ui.adapter.WeeklySignInListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WeeklySignInDialog(
    context: Context,
    weeklySignInPage: WeeklySignInPage
) : BaseDialog(context), View.OnClickListener {

    /**
     * Built on the first adapterOf() call; the data set, the span lookup and the sign-in update
     * all read this one instance.
     */
    private val adapterLazy = lazy { WeeklySignInAdapter() }

    private var mWeeklySignInPage: WeeklySignInPage = weeklySignInPage

    override fun getContentViewResId(): Int {
        return com.tormelin.ereader3.R.layout.dialog_weekly_sign_in
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)

        // 设置不可取消
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // All three views route to onClick below, which dispatches on view id; with cancel turned
        // off, closeBtn is this class's dismiss path.
        findViewById<ConstraintLayout>(R.id.bookContainer).setOnClickListener(this)
        findViewById<TextView>(R.id.signInBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)

        // 已签到显示
        if (mWeeklySignInPage.hasSigned) {
            // Disabled and dimmed to half alpha so an already-signed user cannot call handleSignIn
            // again; handleSignIn applies the same three settings after success.
            findViewById<TextView>(R.id.signInBtn).isEnabled = false
            findViewById<TextView>(R.id.signInBtn).alpha = 0.5f
            findViewById<TextView>(R.id.signInBtn).setText(com.tormelin.ereader3.R.string.has_sign_in)
        } else {
            findViewById<TextView>(R.id.signInBtn).isEnabled = true
            findViewById<TextView>(R.id.signInBtn).setText(com.tormelin.ereader3.R.string.sign_in)
        }

        if (mWeeklySignInPage.bookList.isNotEmpty()) {
            // Only the first book is shown, and the bookContainer click opens this same entry.
            val book = mWeeklySignInPage.bookList[0]
            ImageLoader.loadToImageView(
                findViewById<RoundCornerImageView>(R.id.bookCoverView),
                book.imgUrl,
                com.tormelin.ereader3.R.drawable.default_book_cover_icon,
                com.tormelin.ereader3.R.drawable.default_book_cover_icon
            )
            findViewById<TextView>(R.id.bookNameView).text = book.bookName
            findViewById<TextView>(R.id.bookDescView).text = book.introduce
        }

        // 设置RecyclerView and Adapter
        if (mWeeklySignInPage.weeklySignInItemList.isNotEmpty()) {
            // 确定哪一天是今天的索引
            var todayIndex = 999999
            val list = mWeeklySignInPage.weeklySignInItemList

            val listItem = ArrayList<WeeklySignInListItem>()
            // todayIndex starts as a sentinel, so items before the isToday entry count as past
            // (-1), that entry becomes 0 and later ones 1. With seven items and today at index 3
            // the flags are -1,-1,-1,0,1,1,1. If no item is today, every flag is -1. Flags are
            // written into the page's own items.
            list.mapIndexed { index, item ->
                if (item.isToday) {
                    todayIndex = index
                }
                if (index < todayIndex) {
                    item.dayFlag = -1
                } else if (index == todayIndex) {
                    item.dayFlag = 0
                } else {
                    item.dayFlag = 1
                }
                // Only the last item gets view type 2; with seven items that is six one-column
                // cells plus one two-column cell, filling two rows of four.
                listItem.add(
                    if (index != (list.size - 1)) {
                        WeeklySignInListItem(1, item)
                    } else {
                        WeeklySignInListItem(2, item)
                    }
                )
            }

            adapterOf().setNewData(listItem)

            val rv = findViewById<RecyclerView>(R.id.recyclerView)
            rv.addItemDecoration(SpacingItemDecoration())
            val manager = GridLayoutManager(rv.context, 4)
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Must agree with SpacingItemDecoration, which also treats type 2 as the wide
                // cell.
                override fun getSpanSize(position: Int): Int {
                    return if (adapterOf().getItemViewType(position) == 2) 2 else 1
                }
            }
            rv.layoutManager = manager
            rv.adapter = adapterOf()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.tormelin.ereader3.R.id.signInBtn -> {
                handleSignIn()
            }

            com.tormelin.ereader3.R.id.closeBtn -> {
                dismiss()
            }

            com.tormelin.ereader3.R.id.bookContainer -> {
                // Any exception from opening the detail screen is printed and swallowed inside
                // this handler.
                try {
                    if (mWeeklySignInPage.bookList.isNotEmpty()) {
                        BookDetailActivity.start(context, mWeeklySignInPage.bookList[0].bookId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun handleSignIn() {
        AppCoroutineScopes.createMainScope().launch {
            val httpResult = WeeklySignInRepository.instance.signIn()
            if (httpResult is HttpResult.Success) {
                // refreshSignInState runs only after a Success, before the UI is touched.
                WeeklySignInRepository.instance.refreshSignInState()
                withContext(Dispatchers.Main) {
                    try {
                        // 展示签到结果的提示
                        (httpResult.value as WeeklySignInResult?)?.let { result ->
                            if (!result.msg.isNullOrBlank()) {
                                ToastUtil.showToast(context, result.msg)
                            }
                        }

                        // Mirrors the already-signed state from onCreateDialog so the button
                        // cannot be tapped again.
                        findViewById<TextView>(R.id.signInBtn).setText(com.tormelin.ereader3.R.string.has_sign_in)
                        findViewById<TextView>(R.id.signInBtn).isEnabled = false
                        findViewById<TextView>(R.id.signInBtn).alpha = 0.5f

                        (httpResult.value as WeeklySignInResult?)?.apply {
                            // Hands the result to the adapter; skipped when the value is null.
                            adapterOf().updateSignInResult(this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else if (httpResult is HttpResult.Error) {
                // On Error the message is shown only if present and non-blank; the button stays
                // enabled, so the user can tap again.
                httpResult.exception?.message?.let { msg ->
                    if (msg.isNotBlank()) {
                        ToastUtil.showToast(context, msg)
                    }
                }
            }
        }
    }

    private fun adapterOf(): WeeklySignInAdapter {
        return adapterLazy.value
    }

}
