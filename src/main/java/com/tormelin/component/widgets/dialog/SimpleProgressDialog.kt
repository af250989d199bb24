/*
 * Progress dialog with a Lottie animation and an optional status line. Views are bound in
 * setupDialog when the dialog is created, show starts the animation and may post an automatic
 * dismiss on the main looper, and dismiss removes that post and stops the animation.
 */
package com.tormelin.component.widgets.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.tormelin.component.widgets.R

class SimpleProgressDialog(context: Context) : BaseDialog(context) {

    protected lateinit var animationView: LottieAnimationView
    protected lateinit var statusView: TextView
    /**
     * In seconds; zero or below, as by default, means no automatic dismiss.
     */
    private var maxShowTime = -1L
    private var handler: Handler? = null

    override fun dismiss() {
        super.dismiss()
        // Guarded because the lateinit views stay unset if the dialog is dismissed before it was
        // ever created.
        try {
            handler?.removeCallbacksAndMessages(null)
            handler = null
            animationView.cancelAnimation()
        } catch (e: Exception) {

        }
    }

    fun setMaxShowTime(seconds: Long) {
        this.maxShowTime = seconds
    }

    /**
     * Before the first show the views are unbound; the exception is swallowed and the text is not
     * kept.
     */
    fun setStatusText(text: String) {
        try {
            statusView.text = text
            if (text.isBlank()) {
                statusView.visibility = View.GONE
            } else {
                statusView.visibility = View.VISIBLE
            }
        } catch (e: Exception) {

        }
    }

    override fun setupDialog(content: View) {
        super.setupDialog(content)

        animationView = content.findViewById(R.id.animView)
        statusView = content.findViewById(R.id.statusView)
        statusView.visibility = View.GONE
        setCancelable(true)
    }

    override fun show() {
        super.show()
        try {
            animationView.playAnimation()
            if (maxShowTime > 0) {
                handler = Handler(Looper.getMainLooper())
                // With maxShowTime 3 the dismiss runs 3000 ms later.
                handler?.postDelayed({
                    SimpleProgressDialog.dismissSafely(this)
                }, maxShowTime * 1000)
            }
        } catch (e: Exception) {

        }
    }

    fun show(text: String) {
        // show must run first so that onCreate has bound statusView before the text is set.
        show()
        setStatusText(text)
    }

    override fun getContentViewResId(): Int {
        return R.layout.cdc_widget_simple_progress_dialog
    }

    companion object {

        /**
         * 安全的关闭进度条
         */
        fun dismissSafely(dialog: SimpleProgressDialog) {
            try {
                if (!dialog.isShowing) {
                    return
                }
                dialog.dismiss()
            } catch (e: Exception) {

            }
        }

    }

}
