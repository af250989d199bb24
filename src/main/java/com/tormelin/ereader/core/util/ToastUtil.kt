/*
 * Shows toasts from any thread. Calls on the main thread show at once; others are wrapped in
 * ToastRunnable and posted to a Handler on the main looper, and the resource-id and short variants
 * all funnel into the same path.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.os.Looper
import android.widget.Toast

object ToastUtil {

    /**
     * Created on first use from the main looper, so it works whichever thread triggers it.
     */
    private val mainHandler by lazy {
        android.os.Handler(Looper.getMainLooper())
    }

    /**
     * Keeps the caller's context until the main thread runs it; makeToast then switches to the
     * application context.
     */
    private class ToastRunnable(private val context: Context, private val msg: String?, private val i: Int) :
        Runnable {
        override fun run() {
            makeToast(context, msg, i)
        }
    }

    /**
     * Toasts are created from the application context, so a posted toast does not keep an Activity
     * alive; a null context is silently ignored.
     */
    private fun makeToast(context: Context?, s: String?, i: Int) {
        if (context == null) return
        Toast.makeText(context.applicationContext, s, i).show()
    }

    /**
     * Shows the toast directly on the main thread, otherwise posts it to the main handler.
     */
    fun showToast(context: Context?, msg: String?, i: Int = Toast.LENGTH_LONG) {
        if (context == null) return
        // Toast must be created on a Looper thread; calls from other threads are posted to the
        // main handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(context, msg, i)
        } else {
            mainHandler.post(ToastRunnable(context, msg, i))
        }
    }

    fun showToast(context: Context?, msgResId: Int, i: Int = Toast.LENGTH_LONG) {
        if (context==null) return
        // The string is resolved on the calling thread, before any posting to the main thread.
        showToast(context, context.resources.getString(msgResId),i)
    }

    fun showToastShort(context: Context?, msg: String?) {
        showToast(context, msg, Toast.LENGTH_SHORT)
    }

}
