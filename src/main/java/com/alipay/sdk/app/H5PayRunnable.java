/*
 * Runs a blocking h5Pay call on the PayTask with the stored URL and loading flag, then passes its
 * result to the callback on the same thread. All inputs are fixed at construction, and run returns
 * only after both calls finish.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

/**
 * {@link Runnable} for executing H5 (WebView) payment flows.
 * Delegates to {@link PayTask#h5Pay(String, boolean)}
 * and notifies the caller via {@link H5PayCallback}.
 */
class H5PayRunnable implements Runnable {

    final PayTask payTask;
    final String url;
    final boolean showLoading;
    final H5PayCallback callback;

    H5PayRunnable(PayTask payTask, String url, boolean showLoading, H5PayCallback callback) {
        this.payTask = payTask;
        this.url = url;
        this.showLoading = showLoading;
        this.callback = callback;
    }

    @Override
    public void run() {
        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww result = payTask.h5Pay(url, showLoading);
        callback.onPayResult(result);
    }
}
