/*
 * Shows a dialog that cannot be cancelled, filled from a RechargeDetainmentInfo: two ticket
 * panels, a remark, and either a subtitle or a live countdown. bindInfo picks the mode from
 * info.type. In countdown mode, startCountdown runs a WeakViewCountDownTimer whose ticks are
 * formatted by DateTimeUtil and styled by buildHighlightedText. That styled text wraps each number
 * in a CountdownNumSpan, which draws a background image with the digits centered over it. Views
 * are looked up in onCreateDialog, so bindInfo must run after it, and dismiss stops and drops the
 * timer.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.pay.base.model.RechargeDetainmentInfo
import com.tormelin.ereader.pay.base.model.RechargeDetainmentTicket
import com.tormelin.ereader.util.WeakViewCountDownTimer
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Both button clicks arrive through this class's own onClick, registered in onCreateDialog.
 */
class DetainmentDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Called on each tap of the enjoy button; the dialog itself stays open, so closing it is up to
     * the listener.
     */
    interface EnjoyClickListener {
        fun onEnjoyClick()
    }

    override fun getContentViewResId(): Int {
        return R.layout.pay_detainment_dialog
    }

    private lateinit var titleView: TextView
    private lateinit var closeBtn: ImageView
    private lateinit var countdownView: TextView
    /**
     * Null until a countdown longer than one second is started, and reset to null by dismiss.
     */
    private var countdownTimer: WeakViewCountDownTimer<TextView>? = null
    private lateinit var subTitleView: TextView
    private lateinit var ticket1OneView: TextView
    private lateinit var ticket1TwoView: TextView
    private lateinit var ticket1ThreeView: TextView
    private lateinit var ticket1FourView: TextView
    private lateinit var ticket2OneView: TextView
    private lateinit var ticket2TwoView: TextView
    private lateinit var ticket2ThreeView: TextView
    private lateinit var ticket2FourView: TextView
    private lateinit var remarkView: TextView
    private lateinit var enjoyButton: TextView

    /**
     * Used both to format the countdown and to split it back up, so it must match the literal in
     * "00 : 00 : 00".
     */
    private val separator = " : "

    // Puts a background image behind each number and tints the separators
    private fun buildHighlightedText(str: String?): SpannableString {
        // Text between separators gets a CountdownNumSpan and each separator gets the primary
        // color. For "01 : 02 : 03" this gives a span on 0..2, color on 2..5, a span on 5..7,
        // color on 7..10, then no separator is left, so 10..12 gets the last span. A blank string,
        // or one without a separator, comes back unstyled.
        try {
            val ss = SpannableString(str)
            if (str.isNullOrBlank() || str.indexOf(separator) == -1) {
                return ss
            }
            var startNum = 0
            do {
                val index = str.indexOf(separator, startNum)
                if (index == -1) {
                    ss.setSpan(
                        CountdownNumSpan(), startNum, str.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    return ss
                }
                ss.setSpan(CountdownNumSpan(), startNum, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                ss.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.main_primary_color)),
                    index,
                    index + separator.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Moves past the separator; if the separator ended the string, the loop stops
                // without a trailing number span.
                startNum = index + separator.length
            } while (startNum < str.length)
            return ss
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return SpannableString(str)
    }

    /**
     * Takes whole seconds; at one second or less it shows zeros and cancels any running timer
     * without dismissing the dialog.
     */
    private fun startCountdown(second: Long) {
        if (second <= 1) {
            countdownView.text = buildHighlightedText("00 : 00 : 00")
            countdownTimer?.cancel()
        } else {
            // Counts down second * 1000 ms and ticks every 1000 ms; the timer holds the view
            // through a weak reference.
            countdownTimer = object : WeakViewCountDownTimer<TextView>(
                countdownView,
                second * 1000,
                1000
            ) {
                override fun onTickView(view: TextView, millisUntilFinished: Long) {
                    try {
                        view?.text = buildHighlightedText(
                            DateTimeUtil.getCountdownTimeByMillis(
                                millisUntilFinished,
                                separator
                            )
                        )
                    } catch (e: Exception) {
                    }
                }

                // When time runs out, the dialog shows zeros and closes itself.
                override fun onFinishView(view: TextView) {
                    try {
                        countdownView.text = buildHighlightedText("00 : 00 : 00")
                        countdownTimer?.cancel()
                        dismiss()
                    } catch (e: Exception) {
                    }
                }
            }
            countdownTimer?.start()
        }
    }

    fun bindInfo(info: RechargeDetainmentInfo) {
        titleView.text = info.title

        // Type 2 means countdown mode; every other type shows the subtitle instead, with larger
        // remark text.
        if (info.type == 2) {
            subTitleView.visibility = View.GONE
            countdownView.visibility = View.VISIBLE
            startCountdown(info.seconds)
            remarkView.textSize = 11f
        } else {
            countdownView.visibility = View.GONE
            subTitleView.visibility = View.VISIBLE
            subTitleView.text = info.subTitle
            remarkView.textSize = 13f
        }

        val leftTicket = info.leftTicket
        // A null ticket leaves that panel's views holding whatever text they had before.
        if (leftTicket != null) {
            ticket1OneView.text = leftTicket.title
            ticket1TwoView.text = leftTicket.baseNum
            ticket1ThreeView.text = leftTicket.extTitle
            ticket1FourView.text = leftTicket.extNum
        }

        val rightTicket = info.rightTicket
        if (rightTicket != null) {
            ticket2OneView.text = rightTicket.title
            ticket2TwoView.text = rightTicket.baseNum
            ticket2ThreeView.text = rightTicket.extTitle
            ticket2FourView.text = rightTicket.extNum
        }

        remarkView.text = info.remark
    }

    private var callback: EnjoyClickListener? = null

    fun setCallback(callback: EnjoyClickListener) {
        this.callback = callback
    }

    /**
     * Cancelling after super.dismiss stops further ticks from writing to a closed dialog; nulling
     * the field lets a later bindInfo start a new timer.
     */
    override fun dismiss() {
        super.dismiss()
        countdownTimer?.cancel()
        countdownTimer = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        titleView = findViewById(R.id.titleView)
        closeBtn = findViewById(R.id.closeBtn)
        countdownView = findViewById(R.id.countdownView)
        subTitleView = findViewById(R.id.subTitleView)
        ticket1OneView = findViewById(R.id.ticket1OneView)
        ticket1TwoView = findViewById(R.id.ticket1TwoView)
        ticket1ThreeView = findViewById(R.id.ticket1ThreeView)
        ticket1FourView = findViewById(R.id.ticket1FourView)
        ticket2OneView = findViewById(R.id.ticket2OneView)
        ticket2TwoView = findViewById(R.id.ticket2TwoView)
        ticket2ThreeView = findViewById(R.id.ticket2ThreeView)
        ticket2FourView = findViewById(R.id.ticket2FourView)
        remarkView = findViewById(R.id.remarkView)
        enjoyButton = findViewById(R.id.enjoyBtn)
        closeBtn.setOnClickListener(this)
        enjoyButton.setOnClickListener(this)
        // Assigning the flags replaces the paint's other flags, leaving only strike-through on the
        // left ticket's fourth line.
        ticket1FourView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG;// 中划线
        // Back presses and outside taps cannot close the dialog, so only the close button or the
        // end of the countdown dismisses it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                this@DetainmentDialog.dismiss()
            }

            R.id.enjoyBtn -> {
                callback?.onEnjoyClick()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Draws the number on top of the image, rather than letting the image replace the text.
     */
    inner class CountdownNumSpan :
        ImageSpan(this@DetainmentDialog.context, R.drawable.pay_retainment_dialog_countdown_num_bg) {
        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val b = drawable
            // Sizing the bounds to the intrinsic width and height keeps the background image at
            // its natural size.
            b.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            super.draw(canvas, text, start, end, x, top, y, bottom, paint)
            // Centers the digits over the image using integer halves. For example, a 60 px image
            // and 25 px of text place the text at x + 30 - 12 = x + 18, on baseline y.
            val width = Math.round(paint.measureText(text, start, end))
            canvas.drawText(
                text.subSequence(start, end).toString(),
                x + drawable.bounds.width() / 2 - width / 2,
                y.toFloat(),
                paint
            )
        }
    }

}
