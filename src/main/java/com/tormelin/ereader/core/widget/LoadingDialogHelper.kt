/*
 * Lazily creates one SimpleProgressDialog per helper, shows it as non-cancelable and dismisses it
 * later, reusing that instance across show calls; exceptions from either call are printed, not
 * thrown.
 */
package com.tormelin.ereader.core.widget

import android.content.Context

class LoadingDialogHelper {

    private var dialog: SimpleProgressDialog? = null

    fun show(context: Context?) {
        context ?: return
        try {
            // The dialog keeps the context from its first creation; later contexts passed to show
            // are ignored.
            val mDialog = dialog ?: SimpleProgressDialog(context).apply {
                dialog = this
            }
            mDialog.setCancelable(false)
            if (!mDialog.isShowing) {
                mDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismiss() {
        try {
            val view = dialog?.window?.decorView
            if (view != null) {
                dialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getDialog(): SimpleProgressDialog? {
        return dialog
    }
}
