/*
 * Shows a non-cancelable dialog after a failed payment. The close button dismisses it, and the pay
 * and contact buttons are forwarded to a caller-supplied PayFailedListener. The listener is
 * cleared on every dismiss, so it has to be set again before the same instance is shown another
 * time.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.R

/**
 * 充值失败重新提示窗
 */
class PayFailedDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    @JvmField
    var listener: PayFailedListener? = null

    /**
     * Neither callback dismisses the dialog, so the implementer decides whether it stays open
     * after a retry or a contact request.
     */
    interface PayFailedListener {
        fun onPay()
        fun onContactService()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val contactService: TextView = findViewById(R.id.contactServiceBtn)
        val payBtn: TextView = findViewById(R.id.payBtn)
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)
        contactService.setOnClickListener(this)
        payBtn.setOnClickListener(this)
    }

    override fun getContentViewResId(): Int {
        return R.layout.pay_detailment_failed_dialog
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the listener here drops the dialog's reference to the caller, so a tap after
        // dismissal calls nothing.
        listener = null
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.closeBtn -> dismiss()
            R.id.contactServiceBtn -> {
                listener?.onContactService()
            }

            R.id.payBtn -> listener?.onPay()

        }
    }

    fun setPayFailedListener(listener: PayFailedListener?) {
        this.listener = listener
    }
}
