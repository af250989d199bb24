/*
 * Abstract dialog that, in onCreate, inflates the layout a subclass names, installs it as content
 * and passes the inflated view to setupDialog for binding.
 */
package com.tormelin.component.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import com.tormelin.component.widgets.R

abstract class BaseDialog : Dialog {

    /**
     * Without a theme argument the library's own dialog style is used.
     */
    constructor(context: Context) : super(context, R.style.CDC_Widget_Theme_Dialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateDialog(savedInstanceState)
    }

    open fun onCreateDialog(savedInstanceState: Bundle?) {
        val viewLayoutId = getContentViewResId()
        val content = LayoutInflater.from(context).inflate(viewLayoutId, null)
        setContentView(content)

        setupDialog(content)
    }

    /**
     * 请设置布局
     */
    @LayoutRes
    abstract fun getContentViewResId(): Int

    /**
     * Runs after setContentView, so findViewById on content works here.
     */
    open fun setupDialog(content: View) {}

}
