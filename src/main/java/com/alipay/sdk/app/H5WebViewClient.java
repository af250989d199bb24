/*
 * Drives the H5 payment WebView. Each page start shows a loading dialog and arms a 30-second
 * timeout on a main-looper handler, and each page finish hides the dialog and cancels the
 * timeouts. Load errors are recorded, and SSL errors and URL overrides go to helpers. Every
 * callback shares the activity and handler, and once release() nulls them the page and SSL
 * callbacks skip their work. The SSL dialog listeners write sslAccepted, and this class reads it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;
import com.alipay.sdk.util.Wwwwwwwwwwwwwwwwwwwww;
import com.alipay.sdk.widget.a_2;

import java.lang.ref.WeakReference;

/**
 * WebViewClient for the Alipay H5 payment WebView.
 *
 * <h3>SSL error handling</h3>
 * <p>When an SSL error occurs, the client first checks {@link #sslAccepted}.
 * If the flag is already {@code true} (user previously chose to proceed in
 * the error dialog), the SSL error is proceeded through once via
 * {@link SslErrorHandler#proceed()}. Otherwise an SSL warning prompt is
 * posted to the UI thread.
 */
public class H5WebViewClient extends WebViewClient {
    /**
     * Bound to the activity's main looper, so TimeoutTask runs on the UI thread.
     */
    private Handler handler;

    private Activity activity;

    /**
     * Latches true on the first load error; nothing in this class clears it.
     */
    private boolean hasReceivedError;

    /** Set to {@code true} when the user accepts an SSL error dialog. */
    boolean sslAccepted;

    private a_2 loadingDialog;

    public H5WebViewClient(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(this.activity.getMainLooper());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hasReceivedError = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
        final Activity act = activity;
        // After release() the activity is null, and the callback returns before logging or
        // prompting.
        if (act == null) return;

        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww("net", "SSLError", "1" + error);

        if (sslAccepted) {
            sslHandler.proceed();
            sslAccepted = false;
            return;
        }

        // The prompt gets this client, the activity and the SSL handler, so its dialog listeners
        // can set sslAccepted and proceed or cancel.
        act.runOnUiThread(new Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(this, act, sslHandler));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the helper handled the URL; false lets the WebView load
        // it normally.
        return Wwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(view, url, activity);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Activity act = activity;
        if (handler != null && act != null && !act.isFinishing()) {
            showLoading();
            // Each page start posts another timeout; onPageFinished clears them all at once.
            handler.postDelayed(new TimeoutTask(this), 30_000L);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Activity act = activity;
        if (handler != null && act != null && !act.isFinishing()) {
            dismissLoading();
            // Passing null removes every pending callback and message, including all queued
            // TimeoutTasks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showLoading() {
        final Activity act = activity;
        if (act == null) return;
        // Created lazily and reused until dismissLoading drops it, so the next page start builds a
        // fresh one.
        if (loadingDialog == null) {
            loadingDialog = new a_2(act, "正在加载");
            loadingDialog.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(true);
        }
        loadingDialog.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww();
    }

    private void dismissLoading() {
        a_2 dialog = loadingDialog;
        if (dialog != null) {
            dialog.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww();
        }
        loadingDialog = null;
    }

    /**
     * Clears all references to prevent memory leaks.
     */
    public void release() {
        handler = null;
        activity = null;
    }

    public boolean hasReceivedError() {
        return hasReceivedError;
    }

    /** Dismisses the loading dialog if the page has not finished in time. */
    private static final class TimeoutTask implements Runnable {
        /**
         * The reference is weak and the class is static, so a pending 30-second timeout does not
         * keep the client reachable.
         */
        private final WeakReference<H5WebViewClient> clientRef;

        TimeoutTask(H5WebViewClient client) {
            this.clientRef = new WeakReference<>(client);
        }

        @Override
        public void run() {
            H5WebViewClient client = clientRef.get();
            if (client != null) {
                client.dismissLoading();
            }
        }
    }
}
