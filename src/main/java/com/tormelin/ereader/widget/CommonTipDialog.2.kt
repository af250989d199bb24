/*
 * A two-button tip dialog that forwards button taps to a listener the caller sets, and lets the
 * caller set its message text. Clicks are routed through onClick, which runs the matching listener
 * method and then reports the view to the Sensors Data tracker.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CommonTipDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Stays null until setListener is called, so taps made before that are not forwarded to any
     * listener.
     */
    private var listener: DialogClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        // Both buttons share this dialog as their click handler, and onClick tells them apart by
        // view id.
        findViewById<TextView>(R.id.negativeBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.positiveBtn).setOnClickListener(this)
    }

    override fun getContentViewResId(): Int {
        return com.tormelin.ereader3.R.layout.common_dialog
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.tormelin.ereader3.R.id.negativeBtn -> {
                listener?.onNegativeClick()
            }
            com.tormelin.ereader3.R.id.positiveBtn -> {
                listener?.onPositiveClick()
            }
        }
        // Runs after the id match on every click, whether or not a listener was called.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    fun setListener(onDialogClickListener: DialogClickListener) {
        this.listener = onDialogClickListener
    }

    fun setContentText(content: CharSequence) {
        // The safe call means nothing happens when no contentView is found; the same holds for the
        // resource-id overload below.
        findViewById<TextView>(R.id.contentView)?.text = content
    }

    fun setContentText(resId: Int) {
        findViewById<TextView>(R.id.contentView)?.setText(resId)
    }

    interface DialogClickListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }


}
