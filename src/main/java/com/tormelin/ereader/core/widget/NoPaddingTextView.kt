/*
 * Pulls the text up with padding computed once, at construction, from font metrics at the current
 * text size; later text size changes do not recompute it.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import kotlin.math.abs

/**
 * 去除文字上下多余的空隙
 */
class NoPaddingTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val line1 = Paint()
        line1.textSize = textSize
        val font1 = line1.fontMetricsInt
        // With top -30 and ascent -26 the difference is -4, so the top padding is -(2 + 4) = -6
        // and the bottom padding is -4.
        val precent = kotlin.math.ceil(abs(font1.top - font1.ascent) / 2.0)
        var holdPaddingTop = precent.toInt() + abs(font1.top - font1.ascent)
        var holdPaddingBottom = font1.top - font1.ascent
        setPadding(0, -holdPaddingTop, 0, holdPaddingBottom)
    }
}
