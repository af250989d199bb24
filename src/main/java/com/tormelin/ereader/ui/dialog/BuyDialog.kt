/*
 * Shows what a FullBook costs and the user's total coins. It refreshes when the book is set, when
 * the view is set up, and when a recharge is reported. refresh does nothing until both a book and
 * the content views exist. Because both setFullBook and setupDialog call it, whichever comes last
 * fills the view. Buy and recharge dismiss the dialog and then call the listener. Close cancels it
 * without calling the listener.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader3.R

/**
 * Asks before a purchase: the chapter (or, without one, the whole book) with its price and the
 * user's coins, a buy button and a recharge button.
 */
class BuyDialog(context: Context, private val nightMode: Boolean = false) : BaseDialog(context), View.OnClickListener {
    private var fullBook: FullBook? = null
    private var listener: BuyDialogListener? = null

    override fun getContentViewResId(): Int = R.layout.dialog_buy

    override fun setupDialog(view: View) {
        view.findViewById<View>(R.id.buyBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.rechargeBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.closeBtn).setOnClickListener(this)
        // Night mode replaces the layout's colors with fixed dark ones. Only these four views
        // change.
        if (nightMode) {
            view.findViewById<View>(R.id.contentGroupView).setBackgroundColor(Color.parseColor("#2b2b2b"))
            view.findViewById<TextView>(R.id.titleView).setTextColor(Color.parseColor("#cccccc"))
            view.findViewById<TextView>(R.id.priceView).setTextColor(Color.parseColor("#cccccc"))
            view.findViewById<TextView>(R.id.balanceView).setTextColor(Color.parseColor("#999999"))
        }
        refresh()
    }

    fun setFullBook(book: FullBook) {
        fullBook = book
        refresh()
    }

    /**
     * Same as setFullBook.
     */
    fun setBook(book: FullBook) = setFullBook(book)

    fun setListener(listener: BuyDialogListener) {
        this.listener = listener
    }

    /** Coins changed after a recharge: the balance line is read again. */
    fun onRechargeSuccess() = refresh()

    private fun refresh() {
        val book = fullBook ?: return
        // If titleView is not found, as before the content is set up, nothing is written.
        // setupDialog calls refresh again later.
        val titleView = findViewById<TextView>(R.id.titleView) ?: return
        // A chapter with a non-blank id is priced by itself. Otherwise the whole book is priced.
        // For example, an empty chapter id with needCoin 120 shows the book name and 120.
        val isChapter = book.chapter.id.isNotBlank()
        titleView.text = if (isChapter) book.chapter.getChapterName() else book.bookName
        // coin is text. A value that is not a number shows as 0.
        val price = if (isChapter) book.chapter.coin.toIntOrNull() ?: 0 else book.needCoin
        findViewById<TextView>(R.id.priceView).text = context.getString(R.string.buy_dialog_price, price)
        val user = UserManager.user
        findViewById<TextView>(R.id.balanceView).text =
            context.getString(R.string.buy_dialog_balance, (user?.money ?: 0) + (user?.giftMoney ?: 0))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buyBtn -> {
                // The dialog is dismissed before the listener runs, so the listener can open a new
                // screen or dialog over a closed one.
                dismiss()
                listener?.onBuy()
            }
            R.id.rechargeBtn -> {
                dismiss()
                listener?.onRecharge()
            }
            R.id.closeBtn -> cancel()
        }
    }

    interface BuyDialogListener {
        fun onBuy()
        fun onRecharge()
    }
}
