/*
 * A tip dialog whose confirm button forwards clicks to an optional OnConfirmListener and whose
 * content text is set from a string resource; its layout comes from getContentViewResId.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CommonTipDialog(context: Context) : BaseDialog(context) {
    private var listener: OnConfirmListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        // The listener is read at click time, so setOnConfirmListener works before or after
        // creation; with none set, the click is only reported to SensorsDataAutoTrackHelper.
        findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener { view ->
            listener?.onConfirm()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    fun setOnConfirmListener(onDialogClickListener: OnConfirmListener) {
        listener = onDialogClickListener
    }

    fun setContentText(resId: Int) {
        findViewById<TextView>(R.id.contentView)?.setText(resId)
    }

    override fun getContentViewResId(): Int {
        return com.tormelin.ereader3.R.layout.common_tip_dialog
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
