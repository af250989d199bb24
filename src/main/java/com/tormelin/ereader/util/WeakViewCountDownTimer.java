package com.tormelin.ereader.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 持有弱引用的CountDownTimer，避免内存泄漏
 * 所用的持有弱引用的View的地方都可以采用
 */
public abstract class WeakViewCountDownTimer<T> extends CountDownTimer {
    /**
     * Holds the view only weakly, so a pending countdown does not keep a destroyed screen alive.
     */
    public WeakReference<T> viewRef;

    /**
     * @param view                  带倒计时的view
     * @param millisInFuture        The number of millis in the future from the call to{@link #start()}
     *                              until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval     The interval along the way to receive{@link #onTick(long)} callbacks.
     */
    public WeakViewCountDownTimer(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        // The generic T is not checked against TextView here, so T must be a type that a TextView
        // can be.
        this.viewRef = new WeakReference(view);
    }

    /**
     * Override this method to perform a view to view action when the CountDownTimer
     * finishes.
     */
    public abstract void onFinishView(@NonNull T view);

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTickView(@NonNull T view, long millisUntilFinished);

    @Override
    final public void onTick(long millisUntilFinished) {
        // The view may already have been collected. In that case the timer stops itself instead of
        // calling the subclass.
        T view = viewRef.get();
        if (view == null) {
            cancelTimer();
            return;
        }
        onTickView(view, millisUntilFinished);
    }

    @Override
    final public void onFinish() {
        T view = viewRef.get();
        if (view == null) {
            cancelTimer();
            return;
        }
        onFinishView(view);
    }

    /**
     * Wraps CountDownTimer.cancel, so no further ticks or finish callbacks are delivered.
     */
    public final void cancelTimer() {
        cancel();
    }


}
