/*
 * Only the finger lifting is examined. Other events, and taps that miss a UrlClickableSpan, keep
 * LinkMovementMethod's normal handling, so other ClickableSpans still get their own onClick.
 */
package com.tormelin.component.customservice.util

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Routes a tap on a UrlClickableSpan to the listener instead of the span's own click.
 */
class CustomLinkMovementMethod(private val listener: CustomLinkListener) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Converts the touch point into layout coordinates; for example, x 120 with 20 px left
            // padding and no scroll gives 100.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout ?: return super.onTouchEvent(widget, buffer, event)
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val span = buffer.getSpans(offset, offset, UrlClickableSpan::class.java).firstOrNull()
            if (span != null) {
                // The listener's return value is not used; the tap counts as handled either way.
                listener.onLinkClick(widget, span.url)
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
