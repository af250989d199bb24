/*
 * Base for dialogs anchored to the bottom of the screen. A subclass names its layout, and
 * onCreateDialog inflates it as the content, stretches it to the screen width and pins the window
 * to the bottom edge.
 */
package com.tormelin.ereader.core.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import com.tormelin.ereader.core.R

abstract class BottomDialog(context: Context) : Dialog(context, R.style.BottomDialog) {

    abstract fun getContentViewResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses override onCreateDialog rather than onCreate; an override that skips super
        // must set the content and window itself.
        onCreateDialog(savedInstanceState)
    }

    protected open fun onCreateDialog(savedInstanceState: Bundle?) {
        // Inflating with a null parent leaves the view without layout params until setContentView
        // attaches it, so params are read only after that call.
        val view = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(view)
        val layoutParams = view.layoutParams
        // Forces the content to full screen width in pixels, then anchors the window to the
        // bottom.
        layoutParams.width = context.resources.displayMetrics.widthPixels
        view.layoutParams = layoutParams
        window?.let {
            val params = it.attributes
            params.gravity = Gravity.BOTTOM
            it.attributes = params
        }
        // Tapping outside the dialog dismisses it.
        setCanceledOnTouchOutside(true)
    }
}
