/*
 * A full-screen, non-cancelable notice with a title, a content text and a close button, styled for
 * day or night from the nightMode flag. Unlike the other dialogs, it inflates its own layout
 * instead of calling the base onCreateDialog. It then sizes the root view to the display's pixel
 * width and height. Because back presses and outside touches are disabled, the close button is
 * this class's only path to dismiss.
 */
package app.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * nightMode is read only in onCreateDialog, so changing it later does not restyle a dialog that is
 * already built.
 */
class ContentCloseDialog(context: Context, var nightMode: Boolean) : BaseDialog(context),
    View.OnClickListener {
    override fun getContentViewResId(): Int {
        return R.layout.content_close_dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        val view = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(view)

        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)

        // Inflating with a null parent leaves the root without layout params until setContentView
        // attaches it, so the size is read and changed only after that call.
        val params = view.layoutParams
        params.width = context.resources.displayMetrics.widthPixels
        params.height = context.resources.displayMetrics.heightPixels
        view.layoutParams = params

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // Night mode swaps the background, the close icon and both text colors to a fixed hex
        // color. Day mode takes the text color from main_text_color.
        if (nightMode) {
            view.findViewById<View>(R.id.contentGroupView)
                .setBackgroundResource(R.drawable.content_close_dialog_night_bg)
            view.findViewById<TextView>(R.id.titleView).setTextColor(Color.parseColor("#828282"))
            view.findViewById<TextView>(R.id.contentView).setTextColor(Color.parseColor("#828282"))
            view.findViewById<ImageView>(R.id.closeBtn)
                .setImageResource(R.drawable.content_close_dialog_close_night_icon)
        } else {
            view.findViewById<View>(R.id.contentGroupView)
                .setBackgroundResource(R.drawable.content_close_dialog_bg)
            view.findViewById<TextView>(R.id.titleView)
                .setTextColor(context.resources.getColor(R.color.main_text_color))
            view.findViewById<TextView>(R.id.contentView)
                .setTextColor(context.resources.getColor(R.color.main_text_color))
            view.findViewById<ImageView>(R.id.closeBtn)
                .setImageResource(R.drawable.content_close_dialog_close_icon)
        }
    }

    /**
     * Both title setters always make the title view visible, including for null or empty text.
     */
    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.titleView)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleView)?.text = title
    }

    override fun setTitle(titleId: Int) {
        findViewById<TextView>(R.id.titleView)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleView)?.setText(titleId)
    }

    fun setContent(title: CharSequence?) {
        findViewById<TextView>(R.id.contentView)?.text = title
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                dismiss()
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
