/*
 * Shows a bottom sheet that offers to buy a whole book and passes the user's choice back to a
 * caller. setBook attaches the button clicks, fills in the cover, name, author, price and the
 * user's balance, and then applies a day or night palette through applyTheme. Taps reach onClick,
 * which forwards them to the listener set by setListener and then reports the click to the
 * analytics helper. refreshAccountMoney re-reads the balance only while the dialog is showing.
 * dismiss clears the listener, so it must be set again before the dialog is reused.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.core.widget.BottomDialog
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.readerengine.page.PageSettings
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * The dialog is its own click listener for the recharge and buy buttons, so taps on both arrive in
 * onClick.
 */
class BuyFullBookDialog(context: Context, private var nightMode: Boolean = false) : BottomDialog(context), View.OnClickListener {
    /**
     * Nullable so that taps arriving before setListener or after dismiss are ignored through the
     * safe calls in onClick.
     */
    private var listener: BuyFullBookListener? = null

    /**
     * BottomDialog inflates this layout, and every findViewById lookup below expects its views to
     * be inside it.
     */
    override fun getContentViewResId(): Int {
        return com.tormelin.ereader3.R.layout.dialog_buy_full_book;
    }

    private fun applyTheme() {
        // Both conditions must hold. For example, with nightMode true while the page settings are
        // in day theme, the day palette is used, so the constructor flag alone cannot force night
        // colors.
        if (nightMode && PageSettings.getInstance().isNightTheme) {
            // 夜间模式
            findViewById<LinearLayout>(R.id.rootView).setBackgroundColor(context.resources.getColor(com.tormelin.ereader3.R.color.night_theme_bg_color))
            findViewById<TextView>(R.id.titleView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_night_color));
            findViewById<TextView>(R.id.rechargeBtn).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_red_night_color));
            findViewById<View>(R.id.divider1View).setBackgroundColor(context.resources.getColor(com.tormelin.ereader3.R.color.divider_night_color))
            // The mask over the cover gets a colored background only in this branch, and the day
            // branch sets it to transparent, so each call resets it.
            findViewById<RoundCornerImageView>(R.id.bookCoverMaskView).setBackgroundColor(Color.parseColor("#80000000"));
            findViewById<TextView>(R.id.moneyHintView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_red_night_color));
            findViewById<TextView>(R.id.needMoneyView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_red_night_color));
            findViewById<TextView>(R.id.buyFullBookTipView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.second_text_night_color));
            findViewById<TextView>(R.id.bookNameView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_night_color));
            findViewById<TextView>(R.id.bookAuthorView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.second_text_night_color));
            findViewById<View>(R.id.divider2View).setBackgroundColor(context.resources.getColor(com.tormelin.ereader3.R.color.divider_night_color));
            findViewById<TextView>(R.id.remainingHintView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_night_color));
            findViewById<TextView>(R.id.accountMoneyView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_night_color));
            findViewById<TextView>(R.id.coinHintView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.second_text_night_color));
            findViewById<TextView>(R.id.buyBtn).setBackgroundResource(com.tormelin.ereader3.R.drawable.confirm_buy_full_book_btn_night);
            findViewById<TextView>(R.id.buyBtn).setTextColor(Color.parseColor("#896d6a"));
        } else {
            // This branch sets the same views as the night branch, so a later applyTheme call
            // fully overwrites the earlier colors.
            findViewById<LinearLayout>(R.id.rootView).setBackgroundColor(context.resources.getColor(com.tormelin.ereader3.R.color.white));
            findViewById<TextView>(R.id.titleView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_color));
            findViewById<TextView>(R.id.rechargeBtn).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_red_color));
            findViewById<View>(R.id.divider1View).setBackgroundColor(Color.parseColor("#e5e5e5"))
            findViewById<RoundCornerImageView>(R.id.bookCoverMaskView).setBackgroundColor(Color.TRANSPARENT);
            findViewById<TextView>(R.id.moneyHintView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_red_color));
            findViewById<TextView>(R.id.needMoneyView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_red_color));
            findViewById<TextView>(R.id.buyFullBookTipView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.second_text_color));
            findViewById<TextView>(R.id.bookNameView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_color));
            findViewById<TextView>(R.id.bookAuthorView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.second_text_color));
            findViewById<View>(R.id.divider2View).setBackgroundColor(Color.parseColor("#e5e5e5"));
            findViewById<TextView>(R.id.remainingHintView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_color));
            findViewById<TextView>(R.id.accountMoneyView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_color));
            findViewById<TextView>(R.id.coinHintView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.second_text_color));
            findViewById<TextView>(R.id.buyBtn).setBackgroundResource(com.tormelin.ereader3.R.drawable.confirm_buy_full_book_btn);
            findViewById<TextView>(R.id.buyBtn).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.white));
        }
    }

    /**
     * Click listeners are attached here, not in the constructor, so the buttons do nothing until
     * setBook has run. The theme is applied last, after all texts are set.
     */
    fun setBook(fullBook: FullBook){
        findViewById<TextView>(R.id.rechargeBtn).setOnClickListener(this);
        findViewById<TextView>(R.id.buyBtn).setOnClickListener(this);
        ImageLoader.loadToImageView(findViewById<RoundCornerImageView>(R.id.bookCoverView), fullBook.coverUrl, com.tormelin.ereader3.R.drawable.default_book_cover_icon, com.tormelin.ereader3.R.drawable.default_book_cover_icon);
        findViewById<TextView>(R.id.bookNameView).text = fullBook.bookName;
        findViewById<TextView>(R.id.bookAuthorView).text = fullBook.author;
        // The price is shown as the plain toString of needCoin, with no formatting or unit added.
        findViewById<TextView>(R.id.needMoneyView).text = fullBook.needCoin.toString();
        // If there is no user or money is null, the elvis operator yields "" and the view shows
        // "0". A real balance of 0 also shows "0", through the else branch.
        val accountMoney = UserManager.getUser()?.money?.toString() ?: "";
        if (accountMoney.isEmpty()){
            findViewById<TextView>(R.id.accountMoneyView).text = "0";
        }else{
            findViewById<TextView>(R.id.accountMoneyView).text = accountMoney;
        }
        applyTheme();
    }

    /**
     * Does nothing while the dialog is hidden, so a hidden dialog keeps its old balance until this
     * is called again while showing, or until setBook runs.
     */
    fun refreshAccountMoney(){
        try{
            if (isShowing){
                val accountMoney = UserManager.getUser()?.money?.toString() ?: "";
                if (accountMoney.isEmpty()){
                    findViewById<TextView>(R.id.accountMoneyView).text = "0";
                }else{
                    findViewById<TextView>(R.id.accountMoneyView).text = accountMoney;
                }
            }
        }catch (e:Exception){
            // Any exception from the lookups is printed and swallowed, so the caller never sees
            // the failure.
            e.printStackTrace()
        }
    }

    /**
     * The ids are matched against the com.tormelin.ereader3 R class, while the listeners were
     * attached through views found by R.id in com.tormelin.app.ereader.
     */
    override fun onClick(v: View) {
        // Only these two ids call the listener; a click on any other view goes only to the
        // tracking call.
        when(v.id){
            com.tormelin.ereader3.R.id.rechargeBtn -> {
                listener?.onRecharge();
            }
            com.tormelin.ereader3.R.id.buyBtn -> {
                listener?.onBuyFullBook();
            }
        }
        // Runs after dispatch for every click, whichever branch matched or if none did.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Clearing the listener first means the dialog stops holding the caller, and any later click
     * finds null and does nothing.
     */
    override fun dismiss() {
        listener = null;
        super.dismiss()
    }

    /**
     * The dialog never dismisses itself after either callback, so the implementer decides whether
     * to close it.
     */
    interface BuyFullBookListener {
        fun onBuyFullBook();
        fun onRecharge();
    }

    /**
     * Replaces any previous listener. It must be called again after dismiss, because dismiss sets
     * the listener to null.
     */
    fun setListener(listener: BuyFullBookListener) {
        this.listener = listener;
    }
}
