/*
 * A full-screen dialog with a title, content text and a close button, which cannot be cancelled
 * and is styled for day or night when it is created. onCreateDialog inflates and sizes the layout
 * itself and takes the drawables and text colours from nightMode. setTitle and setContent then
 * fill the views, and in this class only the close button dismisses the dialog.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ContentCloseDialog(context: Context, private val nightMode: Boolean) : BaseDialog(context), View.OnClickListener {
    override fun onCreateDialog(savedInstanceState: Bundle?) {
        val layout = getContentViewResId()
        // super.onCreateDialog is not called, so the layout is inflated here with a null parent
        // and set directly.
        val view = LayoutInflater.from(context).inflate(layout, null)
        setContentView(view)
        val closeBtn = findViewById<ImageView>(R.id.closeBtn)!!
        closeBtn.setOnClickListener(this)
        // Width and height are set to the screen's pixel size, e.g. 1080 by 2340 on such a
        // display, so the dialog covers the whole screen.
        val layoutParams = view.layoutParams
        layoutParams.width = context.resources.displayMetrics.widthPixels
        layoutParams.height = context.resources.displayMetrics.heightPixels
        view.layoutParams = layoutParams
        // Back presses and outside taps cannot close it, which leaves the close button as the only
        // way out in this class.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Night mode uses the night drawables and a fixed grey #828282 for both texts, while day
        // mode uses the main_text_color resource.
        if (nightMode) {
            view.findViewById<View>(com.tormelin.ereader3.R.id.contentGroupView)!!.setBackgroundResource(com.tormelin.ereader3.R.drawable.content_close_dialog_night_bg)
            val titleView = view.findViewById<TextView>(com.tormelin.ereader3.R.id.titleView)!!
            titleView.setTextColor(Color.parseColor("#828282"))
            val resultView = view.findViewById<TextView>(com.tormelin.ereader3.R.id.contentView)!!
            resultView.setTextColor(Color.parseColor("#828282"))
            view.findViewById<ImageView>(com.tormelin.ereader3.R.id.closeBtn)!!.setImageResource(com.tormelin.ereader3.R.drawable.content_close_dialog_close_night_icon)
        } else {
            view.findViewById<View>(com.tormelin.ereader3.R.id.contentGroupView)!!.setBackgroundResource(com.tormelin.ereader3.R.drawable.content_close_dialog_bg)
            val titleView = view.findViewById<TextView>(com.tormelin.ereader3.R.id.titleView)!!
            titleView.setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_color))
            val resultView = view.findViewById<TextView>(com.tormelin.ereader3.R.id.contentView)!!
            resultView.setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_color))
            view.findViewById<ImageView>(com.tormelin.ereader3.R.id.closeBtn)!!.setImageResource(com.tormelin.ereader3.R.drawable.content_close_dialog_close_icon)
        }
    }

    override fun setTitle(resId: Int) {
        // The title is made visible before it is set, so it shows once either overload is called.
        val titleView = findViewById<TextView>(R.id.titleView)
        titleView?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleView)?.setText(resId)
    }

    override fun setTitle(title: CharSequence?) {
        val titleView = findViewById<TextView>(R.id.titleView)
        titleView?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleView)?.text = title
    }

    /**
     * If contentView is not found, the text is dropped.
     */
    fun setContent(content: CharSequence) {
        findViewById<TextView>(R.id.contentView)?.text = content
    }

    override fun getContentViewResId(): Int {
        return com.tormelin.ereader3.R.layout.content_close_dialog
    }

    override fun onClick(v: View) {
        // Every click is tracked for analytics, but only the close button dismisses the dialog.
        if(v.id == com.tormelin.ereader3.R.id.closeBtn){
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
