/*
 * Caps a flexbox list at maxLine lines by trimming the computed lines itself.
 */
package com.tormelin.ereader.widget

import android.content.Context
import com.google.android.flexbox.FlexLine
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * A FlexboxLayoutManager whose maxLine really cuts the list off after that many lines. The stock
 * maxLine squeezes the overflow into the last line (google/flexbox-layout#440), so the count is kept
 * here, the lines wrap freely, and the lines past the count are dropped before layout.
 */
class FlexboxLayoutManagerWithMaxLines(context: Context) : FlexboxLayoutManager(context) {
    private var maxLineCount = NOT_SET

    override fun setMaxLine(maxLine: Int) {
        // super.setMaxLine is not called, so the superclass's own limit stays at its initial
        // value.
        maxLineCount = maxLine
    }

    override fun getFlexLinesInternal(): MutableList<FlexLine> {
        val lines = super.getFlexLinesInternal()
        if (maxLineCount > 0 && lines.size > maxLineCount) {
            lines.subList(maxLineCount, lines.size).clear()
        }
        return lines
    }
}
