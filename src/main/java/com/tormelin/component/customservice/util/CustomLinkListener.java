/*
 * CustomLinkMovementMethod calls it with the tapped TextView and the span's url.
 */
package com.tormelin.component.customservice.util;

import android.view.View;

/**
 * Receives taps on links of a message text; returning true means the tap was handled.
 */
public interface CustomLinkListener {
    boolean onLinkClick(View view, String url);
}
