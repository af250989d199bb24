/*
 * Dismisses the a_2 dialog only when it exists and is showing. It first removes pending message 1,
 * which the show runnable queues with a 15000 ms delay, so that message does not fire afterwards.
 */
package com.alipay.sdk.widget;

import log.ExceptionLogger;

public class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww implements Runnable {
    public final a_2 Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(a_2 loadingDialog) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww = loadingDialog;
    }

    @Override
    public void run() {
        if (a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww) != null) {
            if (a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww).isShowing()) {
                try {
                    a_2.Wwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww).removeMessages(1);
                    a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww).dismiss();
                } catch (Exception e) {
                    // A failure in removal or dismissal is logged instead of being thrown.
                    ExceptionLogger.logException(e);
                }
            }
        }
    }
}
