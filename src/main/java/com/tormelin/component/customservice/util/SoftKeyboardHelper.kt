/*
 * The listener stays on the decor view for the activity's life. It starts from hidden and calls
 * onChange only when the state flips.
 */
package com.tormelin.component.customservice.util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches the activity's visible frame and reports when the soft keyboard shows or hides.
 */
class SoftKeyboardHelper(activity: Activity, private val onChange: (Boolean) -> Unit) {

    var isKeyboardVisible = false
        private set

    init {
        val root = activity.window.decorView
        root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            // a keyboard covers more than a quarter of the screen
            val visible = root.height - frame.bottom > root.height / 4
            if (visible != isKeyboardVisible) {
                isKeyboardVisible = visible
                onChange(visible)
            }
        })
    }
}
