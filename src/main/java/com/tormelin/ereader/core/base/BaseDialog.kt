/*
 * Provides a dialog base that inflates the subclass layout during onCreate, sets it as the
 * content, and then passes the view to setupDialog. The one-argument constructor applies
 * R.style.CDThemeDialog. Views are usable from setupDialog onward.
 */
package com.tormelin.ereader.core.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import com.tormelin.ereader.core.R

abstract class BaseDialog : Dialog {

    @LayoutRes
    abstract fun getContentViewResId(): Int

    constructor(context: Context) : super(context, R.style.CDThemeDialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateDialog(savedInstanceState)
    }

    open fun onCreateDialog(savedInstanceState: Bundle?) {
        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(view)
        setupDialog(view)
    }

    open fun setupDialog(view: View) {}
}
