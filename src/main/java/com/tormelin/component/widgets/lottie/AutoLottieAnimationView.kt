/*
 * Lottie view that cancels its animation when detached from the window, then finishes the normal
 * detach.
 */
package com.tormelin.component.widgets.lottie

import android.content.Context
import android.util.AttributeSet

import com.airbnb.lottie.LottieAnimationView

class AutoLottieAnimationView : LottieAnimationView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    public override fun onDetachedFromWindow() {
        // Any exception from cancelling is swallowed, so the superclass detach below still runs.
        try {
            cancelAnimation()
        } catch (e: Exception) {
        }
        super.onDetachedFromWindow()
    }
}
