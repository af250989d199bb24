/*
 * A single-button notice dialog showing an optional title, a message from a string resource and an
 * optional icon. The confirm press is passed to an OnConfirmListener, and the press does not close
 * the dialog by itself.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CommonTipDialog(context: Context) : BaseDialog(context) {
    private var listener: OnConfirmListener? = null

    override fun getContentViewResId(): Int {
        return R.layout.common_tip_dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)

        // The listener is read at click time, so one set after creation still receives the press.
        // The click is tracked whether or not a listener exists.
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener(View.OnClickListener {
            if (listener != null)
                listener!!.onConfirm()

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })
    }

    fun setListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    /**
     * Null or blank text hides the title view, and any other text shows it.
     */
    override fun setTitle(title: CharSequence?) {
        if (title.isNullOrBlank()) {
            findViewById<TextView>(R.id.titleView)?.run {
                text = ""
                visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.titleView)?.run {
                text = title
                visibility = View.VISIBLE
            }
        }
    }

    override fun setTitle(titleId: Int) {
        setTitle(context.resources.getText(titleId))
    }

    fun setMessage(titleId: Int) {
        findViewById<TextView>(R.id.contentView)?.setText(titleId)
    }

    /**
     * Setting an image also makes the icon view visible.
     */
    fun setIcon(icon: Int) {
        findViewById<ImageView>(R.id.iconView).setImageResource(icon)
        findViewById<ImageView>(R.id.iconView).visibility = View.VISIBLE
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
