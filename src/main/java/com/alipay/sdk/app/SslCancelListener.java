/*
 * Handles the negative button of the SSL prompt. It cancels the pending SSL request, clears the
 * client's sslAccepted flag, stores the canceled result memo and finishes the activity.
 */
package com.alipay.sdk.app;

import android.content.DialogInterface;

import com.alipay.sdk.app.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * SSL error dialog: user chose to cancel.
 * Cancels the SSL handler, stores the "canceled" result and finishes the activity.
 */
class SslCancelListener implements DialogInterface.OnClickListener {

    final Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww sslPrompt;

    SslCancelListener(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww sslPrompt) {
        this.sslPrompt = sslPrompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sslPrompt.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.cancel();
        sslPrompt.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.sslAccepted = false;
        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww("net", "SSLDenied", "1");
        // The memo is stored before finish(), so it is already set when the activity closes.
        PayResultHelper.setLastMemo(PayResultHelper.canceledResult());
        sslPrompt.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.finish();
        // Tracking runs last, after all payment-side effects.
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
