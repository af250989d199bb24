/*
 * A two-button confirmation dialog built on BaseDialog. It inflates common_dialog and routes both
 * buttons to its own onClick, which forwards each press to the ButtonListener the caller supplied.
 * Title and content text are set through the setters after creation. A click never dismisses the
 * dialog here, so the listener decides what happens next.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class CommonDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    /**
     * Null until setListener is called, so clicks before that only record the tracking event.
     */
    private var listener: ButtonListener? = null

    override fun getContentViewResId(): Int {
        return R.layout.common_dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)

        findViewById<TextView>(R.id.negativeBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.positiveBtn).setOnClickListener(this)
    }

    fun setListener(listener: ButtonListener?) {
        this.listener = listener
    }

    /**
     * A null or blank title clears the text and hides the view, so no empty title row is left. A
     * non-blank title shows it again. The safe calls skip the update when the view is not found.
     */
    override fun setTitle(title: CharSequence?) {
        if (title.isNullOrBlank()) {
            findViewById<TextView>(R.id.titleView)?.run {
                text = ""
                visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.titleView)?.run {
                text = title
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Resolves the resource first and then reuses the CharSequence overload, so a blank resource
     * string also hides the title.
     */
    override fun setTitle(titleId: Int) {
        setTitle(context.resources.getText(titleId))
    }

    fun setPositiveText(titleId: Int) {
        findViewById<TextView>(R.id.positiveBtn)?.setText(titleId)
    }

    fun setContentText(title: CharSequence?) {
        findViewById<TextView>(R.id.contentView)?.text = title
    }

    fun setContentText(titleId: Int) {
        findViewById<TextView>(R.id.contentView)?.setText(titleId)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // Views other than the two buttons fall through, and every click is still tracked
        // afterwards.
        when (v.id) {
            R.id.negativeBtn -> {
                listener?.onNegative()
            }

            R.id.positiveBtn -> {
                listener?.onPositive()
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    interface ButtonListener {
        fun onNegative()

        fun onPositive()
    }
}
