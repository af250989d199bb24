/*
 * Handles the positive button of the SSL prompt: it marks the client's sslAccepted flag, logs the
 * choice, lets the pending request continue and closes the dialog.
 */
package com.alipay.sdk.app;

import android.content.DialogInterface;

import com.alipay.sdk.app.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * SSL error dialog: user chose to proceed despite the SSL error.
 * Sets {@link H5WebViewClient#sslAccepted} and continues loading.
 */
class SslProceedListener implements DialogInterface.OnClickListener {

    final Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww sslPrompt;

    SslProceedListener(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww sslPrompt) {
        this.sslPrompt = sslPrompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before proceed(), so the next SSL error seen by onReceivedSslError proceeds without
        // a new prompt and clears the flag.
        sslPrompt.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.sslAccepted = true;
        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww("net", "SSLProceed", "1");
        sslPrompt.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.proceed();
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
