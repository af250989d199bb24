package com.tormelin.ereader.ui.activity

import app.dialog.CommonDialog
import android.view.View
import com.tormelin.component.http.CDHttpException
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.util.SpannableStrUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader3.R
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.gyf.immersionbar.ImmersionBar
import java.util.HashMap

class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener,
    BulkBuyDialogFragment.PurchaseListener {
    var interstitialAd: InterstitialAd? = null

    var loadingDialog: BuyDialog? = null

    var fullScreenEnabled = false

    var immersionBar: ImmersionBar? = null

    var bookId: String? = null

    companion object {
        /**
         * These handlers are static and take the activity explicitly, so they can be called from
         * Java with the activity as the receiver for dismissProgressDialogs and initPageView.
         */
        @JvmStatic
        fun handleBuyResult(activity: ReadBookActivity, result: Result2<Nothing>) {
            activity.apply {
                when (result) {
                    is Result2.Empty -> {
                        // 空状态的处理
                    }

                    is Result2.Failure -> {
                        // 获取失败状态的处理
                        dismissProgressDialogs()
                        if (result.exception != null) {
                            var message = result.exception.message
                            // Blank messages are skipped here, whereas showBuyToast only skips
                            // empty ones, so a whitespace-only message would still be toasted
                            // there.
                            if (!message.isNullOrBlank()) {
                                ToastUtil.showToast(this, message)
                            }
                            // Error code 10011 on a purchase failure sends the user into the
                            // payment flow instead of only showing the toast.
                            if (result.exception is CDHttpException && (result.exception as CDHttpException).errorCode == 10011) {
                                PayBizManager.payByPaymentType(this)
                            }
                        }
                    }

                    is Result2.Success -> {
                        // 获取成功状态的处理
                        dismissProgressDialogs()
                        // A successful purchase turns fullScreenEnabled off and closes the loading
                        // dialog before the page is refreshed.
                        fullScreenEnabled = false
                        loadingDialog?.dismiss()
                        // Without a value, the Success branch only dismisses the dialogs; no toast
                        // and no page refresh happen.
                        if (result.value != null) {
                            // A server message takes precedence over the default buy_success
                            // string.
                            if (result.message.isNullOrEmpty()) {
                                ToastUtil.showToast(this, R.string.buy_success)
                            } else {
                                ToastUtil.showToast(this, result.message)
                            }
                            initPageView()
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun handleBuyStatus(
            activity: ReadBookActivity, result: Result2<Any?>
        ) {
            activity.apply {
                // Progress dialogs are dismissed for every result, including Empty, and only
                // Success reloads the page.
                dismissProgressDialogs()
                when (result) {
                    is Result2.Empty -> {
                        // 空状态的处理
                    }

                    is Result2.Failure -> { // 获取失败状态的处理

                    }

                    is Result2.Success -> {
                        //购买成功
                        initPageView();
                    }
                }
            }
        }

        @JvmStatic
        fun showBuyToast(activity: ReadBookActivity, result: Result2<Nothing>) {
            activity.apply {
                // Unlike handleBuyResult, the dialogs are dismissed before the branch, so Empty
                // also clears them.
                dismissProgressDialogs()
                when (result) {
                    is Result2.Empty -> {
                        // 空状态的处理
                    }

                    is Result2.Failure -> {
                        // 获取失败状态的处理
                        if (result.exception != null) {
                            var message = result.exception.message
                            if (!message.isNullOrEmpty()) {
                                ToastUtil.showToast(this, message)
                            }
                        }
                    }

                    is Result2.Success -> {
                        // 获取成功状态的处理
                        if (result.message.isNullOrEmpty()) {
                            ToastUtil.showToast(this, R.string.buy_success)
                        } else {
                            ToastUtil.showToast(this, result.message)
                        }
                        // The page is reloaded on Success even when the result carries no value.
                        initPageView()
                    }
                }
            }
        }

        @JvmStatic
        fun showBulkBuyResult(
            activity: ReadBookActivity,
            result: Result2<BulkBuyConfirmPage?>
        ) {
            activity.apply {
                when (result) {
                    is Result2.Empty -> {

                    }

                    is Result2.Failure -> {
                        // 获取失败状态的处理
                        dismissProgressDialogs()
                        if (result.exception != null) {
                            var message = result.exception.message
                            if (!message.isNullOrBlank()) {
                                ToastUtil.showToast(this, message)
                            }
                        }
                    }

                    is Result2.Success -> {
                        // 获取成功状态的处理
                        dismissProgressDialogs()
                        // The confirm dialog only appears when the server supplied a non-blank
                        // message; a null value or blank message ends silently after the progress
                        // dialog is dismissed.
                        if (result.value != null && !result.value!!.content.message.isNullOrBlank()) {
                            val dialog = CommonDialog(activity)
                            dialog.setButtonListener(object : CommonDialog.ButtonListener {
                                override fun onNegative() {
                                    dialog.dismiss()
                                }

                                // The interstitial ad is shown before the bulk purchase request is
                                // sent, and the dialog is dismissed only after both calls return.
                                override fun onPositive() {
                                    //展示插页广告
                                    showInterstitialAd(activity)
                                    // The amount sent back is the value field of the confirm
                                    // page's content, paired with the current source and extra
                                    // parameters.
                                    getViewModel(activity).purchaseBulk(
                                        getFromSource(activity),
                                        getExtraParam(activity),
                                        result.value!!.content.value
                                    )
                                    dialog.dismiss()
                                }
                            })
                            dialog.show()
                            // Integers inside the server message are coloured with the main
                            // primary colour, and the text is set after show().
                            val text: CharSequence = SpannableStrUtil.integerColorSpannable(
                                result.value!!.content.message,
                                activity.getResources().getColor(R.color.main_primary_color)
                            )
                            dialog.setContentText(text)
                        }
                    }
                }
            }
        }
    }

    /**
     * Keyed by a string, each entry holds the last click time for that key.
     */
    val lastClickTimes = HashMap<String, Long>()

}
