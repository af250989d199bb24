/*
 * Keeps a single SimpleProgressDialog, created on the first show, and shows or dismisses it,
 * printing any exception instead of throwing. The dialog stays bound to the context from that
 * first show, so contexts passed later are ignored.
 */
package com.tormelin.ereader.core.widget

import android.content.Context

class SimpleProgressDialogHelper {

    private var mSimpleProgressDialog: SimpleProgressDialog? = null

    fun show(context: Context?) {
        // A null context does nothing, and no dialog is created.
        if (context == null) return
        try {
            if (mSimpleProgressDialog == null) {
                mSimpleProgressDialog = SimpleProgressDialog(context)
            }
            mSimpleProgressDialog!!.run {
                setCancelable(false)
                if (!this.isShowing) {
                    show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismiss() {
        try {
            // Dismisses only when the dialog exists and its window has a decor view.
            mSimpleProgressDialog?.let { it.window?.decorView?.let { mSimpleProgressDialog!!.dismiss() } }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getDialog(): SimpleProgressDialog? {
        return mSimpleProgressDialog
    }
}
