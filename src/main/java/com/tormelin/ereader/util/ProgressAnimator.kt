/*
 * Animates a progress value from 0 to 1 over a duration read from the server config and passes
 * each step to registered listeners. Each animator update goes through setProgress, which clamps
 * the value and calls onProgress on every listener. When the animation ends, every listener gets
 * onFinished. Progress reads 1 until play starts the animator.
 */
package com.tormelin.ereader.util

import android.animation.Animator
import android.animation.ValueAnimator
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager

class ProgressAnimator {
    private val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
    private var progress: Float = 1.0f
    private val listeners = ArrayList<ProgressListener>()

    interface ProgressListener {
        fun onFinished(progress: Float)
        fun onAdded(progress: Float)
        fun onProgress(progress: Float)
    }

    init {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                for (listener in listeners) {
                    listener.onFinished(progress)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        // Duration is in milliseconds, so watchAdFreezeTime is scaled by 1000: a value of 5 gives
        // 5000 ms.
        animator.duration =
            (ServerConfigManager.serverConfig.watchAdFreezeTime * 1000).toLong()
        animator.addUpdateListener {
            setProgress(it.animatedValue as Float)
        }
    }

    fun play() {
        // A play call while the animation runs does not restart it and only re-sends the current
        // progress.
        if (animator.isRunning) {
            for (listener in listeners) {
                listener.onProgress(progress)
            }
        } else {
            animator.start()
        }
    }

    fun setProgress(value: Float) {
        // Clamps into 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
        progress = when {
            value < 0.0f -> 0.0f
            value > 1.0f -> 1.0f
            else -> value
        }
        for (listener in listeners) {
            listener.onProgress(progress)
        }
    }

    fun dispose() {
        animator.removeAllUpdateListeners()
        animator.cancel()
        listeners.clear()
    }

    fun addListener(listener: ProgressListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        // onAdded fires even when the listener was already registered, so a caller can always read
        // the current progress.
        listener.onAdded(progress)
    }

    fun removeListener(listener: ProgressListener) {
        listeners.remove(listener)
    }
}
