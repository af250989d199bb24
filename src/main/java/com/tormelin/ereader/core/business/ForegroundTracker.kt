/*
 * Counts started activities to tell foreground from background; the companion object holds the
 * counter and flag, so all instances share them.
 */
package com.tormelin.ereader.core.business

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 前后台监听，包含Activity跳转。
 */
class ForegroundTracker : Application.ActivityLifecycleCallbacks {

    companion object {
        private var isInBackground = false
        private var startedActivityCount = 0
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        // Only the 0-to-1 start clears the flag, so switching activities, where the next starts
        // before the last stops, never reaches background.
        if (++startedActivityCount == 1) isInBackground = false
    }

    override fun onActivityStopped(activity: Activity) {
        // Zero means no activity is started.
        if (--startedActivityCount == 0) isInBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}


}
