/*
 * Shows a weekly sign-in dialog that cannot be cancelled, built from a WeeklySignInPage: the first
 * book in bookList, a sign-in button whose state follows hasSigned, and a four-column grid of
 * days. onCreateDialog tags each day relative to today and gives the list to WeeklySignInAdapter,
 * and the span lookup and GridSpacingDecoration both key on view type 2. startSignIn does the
 * network work on an IO coroutine, then moves to the main thread to update the button and the
 * adapter.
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
import com.tormelin.app.ereader.R as AppR
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.WeeklySignInPage
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.SignInDataSource
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.adapter.WeeklySignInAdapter
import com.tormelin.ereader.ui.adapter.WeeklySignInMultiItem
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignInDialog(context: Context, private var signInPage: WeeklySignInPage) :
    BaseDialog(context), View.OnClickListener {

    private val adapter by lazy {
        WeeklySignInAdapter()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        // With both calls set, neither back nor an outside tap closes the dialog, so closeBtn is
        // the only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ConstraintLayout>(AppR.id.bookContainer).setOnClickListener(this)
        findViewById<TextView>(AppR.id.signInBtn).throttleClick {
            startSignIn()
        }
        findViewById<ImageView>(AppR.id.closeBtn).setOnClickListener(this)

        if (signInPage.hasSigned) {
            findViewById<TextView>(AppR.id.signInBtn).isEnabled = false
            findViewById<TextView>(AppR.id.signInBtn).alpha = 0.5f
            findViewById<TextView>(AppR.id.signInBtn).setText(R.string.has_sign_in)
        } else {
            findViewById<TextView>(AppR.id.signInBtn).isEnabled = true
            findViewById<TextView>(AppR.id.signInBtn).setText(R.string.sign_in)
        }

        // Only the first book is shown and opened; an empty bookList leaves the layout defaults in
        // place.
        if (signInPage.bookList.isNotEmpty()) {
            val firstBook = signInPage.bookList[0]
            ImageLoader.loadToImageView(
                findViewById<RoundCornerImageView>(AppR.id.bookCoverView),
                firstBook.imgUrl,
                R.drawable.default_book_cover_icon,
                R.drawable.default_book_cover_icon
            )
            findViewById<TextView>(AppR.id.bookNameView).text = firstBook.bookName
            findViewById<TextView>(AppR.id.bookDescView).text = firstBook.introduce
        }

        if (signInPage.weeklySignInItemList.isNotEmpty()) {
            val weeklySignInItemList: MutableList<WeeklySignInMultiItem> = mutableListOf()
            // This sentinel is larger than any index, so days before the today entry count as
            // earlier; if no entry has isToday, every day gets -1.
            var todayIndex = 999999
            // For example, with 7 days and today at index 3 the flags become -1, -1, -1, 0, 1, 1,
            // 1; todayIndex is set before the comparison, so the today entry gets 0.
            for ((index, weeklySignInItem) in signInPage.weeklySignInItemList.withIndex()) {
                if (weeklySignInItem.isToday) {
                    todayIndex = index
                }
                // -1 = before today, 0 = today, 1 = after today
                if (index < todayIndex) {
                    weeklySignInItem.dayFlag = -1
                } else if (index == todayIndex) {
                    weeklySignInItem.dayFlag = 0
                } else {
                    weeklySignInItem.dayFlag = 1
                }
                // Only the last day gets view type 2. With 7 days the first six take one span each
                // and the last takes two, which fills the second row of four.
                val multiItem = if (index == signInPage.weeklySignInItemList.size - 1) {
                    WeeklySignInMultiItem(2, weeklySignInItem)
                } else {
                    WeeklySignInMultiItem(1, weeklySignInItem)
                }
                weeklySignInItemList.add(multiItem)
            }
            adapter.setNewData(weeklySignInItemList)

            findViewById<RecyclerView>(AppR.id.recyclerView).apply {
                addItemDecoration(GridSpacingDecoration())
                val gridLayoutManager = GridLayoutManager(context, 4).apply {
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // This check must stay in step with the type 2 check in
                            // GridSpacingDecoration so the wide last item also gets no side
                            // insets.
                            return if (this@SignInDialog.adapter.getItemViewType(position) == 2) {
                                2
                            } else {
                                1
                            }
                        }
                    }
                }
                layoutManager = gridLayoutManager
                adapter = this@SignInDialog.adapter
            }
        }

    }

    /**
     * Handles the book container and the close button; the sign-in button is wired through
     * throttleClick instead.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bookContainer -> {
                // An exception from opening the book detail screen is printed and swallowed, so
                // the click does not crash the dialog.
                try {
                    if (signInPage.bookList.isNotEmpty()) {
                        BookDetailActivity.startWithBook(
                            context,
                            signInPage.bookList[0].bookId
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.closeBtn -> {
                dismiss()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun startSignIn() {
        // The sign-in request, the report and the auto login all run on the IO scope before any
        // view is touched.
        CoroutineUtil.ioCoroutineScope().launch {
            when (val signInResult = SignInDataSource().signIn()) {
                is RequestResult.Success -> {
                    ReportManager.signIn()
                    UserRepository.getInstance().autoLogin()
                    withContext(Dispatchers.Main) {
                        // Any exception from these main-thread updates is printed and swallowed.
                        try {
                            signInResult.value?.msg?.let {
                                if (!it.isNullOrBlank()) {
                                    ToastUtil.showToast(context, it)
                                }
                            }
                            findViewById<TextView>(AppR.id.signInBtn).setText(R.string.has_sign_in)
                            findViewById<TextView>(AppR.id.signInBtn).isEnabled = false
                            findViewById<TextView>(AppR.id.signInBtn).alpha = 0.5f
                            // The success payload is passed to the adapter to update the grid;
                            // this step is skipped when value is null.
                            signInResult.value?.let { adapter.updateSignInResult(it) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                is RequestResult.Error -> {
                    // A failed request only shows the exception message if it is not blank, and
                    // the button stays enabled.
                    signInResult.exception?.message?.let {
                        if (!it.isNullOrBlank()) {
                            ToastUtil.showToast(context, it)
                        }
                    }
                }
            }
        }
    }

    override fun getContentViewResId(): Int = R.layout.dialog_weekly_sign_in
}
