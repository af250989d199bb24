/*
 * The url is fixed at construction, and CustomLinkMovementMethod finds spans of this exact class
 * by type.
 */
package com.tormelin.component.customservice.util

import android.text.style.ClickableSpan
import android.view.View

/**
 * A link span that keeps its url for CustomLinkMovementMethod; a tap it does not route opens
 * nothing by itself.
 */
class UrlClickableSpan(val url: String) : ClickableSpan() {
    override fun onClick(widget: View) {
    }
}
