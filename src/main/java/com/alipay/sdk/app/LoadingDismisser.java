/*
 * Adapts a PayTask to a two-method callback: one method hides the task's loading UI, and the other
 * is empty.
 */
package com.alipay.sdk.app;

/**
 * Callback that dismisses the PayTask loading UI.
 */
class LoadingDismisser implements com.alipay.sdk.util.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

    final PayTask payTask;

    LoadingDismisser(PayTask payTask) {
        this.payTask = payTask;
    }

    @Override
    public void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        payTask.dismissLoading();
    }

    @Override
    public void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    }
}
