/*
 * Callback contract that reports a clicked view together with its position.
 */
package com.tormelin.ereader.web

import android.view.View

interface ViewClickListener {
    fun onViewClick(v: View, position: Int)
}
