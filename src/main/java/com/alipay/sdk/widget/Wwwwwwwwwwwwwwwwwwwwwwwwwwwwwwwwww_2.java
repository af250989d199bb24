/*
 * Creates the a_3 dialog on the first run and stores it in a_2, building it from a value read from
 * a_2 and setting its cancelability from a_2's flag. Later runs reuse that dialog and show it only
 * if it is not already showing.
 */
package com.alipay.sdk.widget;

import log.ExceptionLogger;

public class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 implements Runnable {
    public final a_2 Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(a_2 loadingDialog) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww = loadingDialog;
    }

    @Override
    public void run() {
        if (a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww) == null) {
            a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                    Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww.new a_3(a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww)));
            a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww)
                    .setCancelable(a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww));
        }
        try {
            if (!a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww).isShowing()) {
                a_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww).show();
                // Message 1 is queued 15000 ms after a show, and only when this run actually
                // showed the dialog. The dismiss runnable removes it.
                a_2.Wwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww).sendEmptyMessageDelayed(1, 15000L);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }
}
