/*
 * Runnable that finishes the held activity when run; it keeps a strong reference until then.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Finishes the given activity.
 */
final class ActivityFinisher implements Runnable {

    final Activity activity;

    ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
