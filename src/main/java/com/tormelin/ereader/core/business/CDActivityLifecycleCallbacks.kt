/*
 * Counts started but not yet stopped activities in a static counter, and flips a background flag
 * when that count moves between zero and one. onActivityStarted increments the counter and
 * onActivityStopped decrements it, while the other callbacks do nothing. The state lives in the
 * companion, so every registered instance shares it.
 */
package com.tormelin.ereader.core.business

import android.app.Activity
import android.app.Application
import android.os.Bundle

class CDActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    companion object {
        //App是否在后台
        var isAppRunningOnBackground = false
        var activityCount: Int = 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        activityCount++

        if (activityCount == 1) {
            isAppRunningOnBackground = false
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--

        if (activityCount == 0) {
            isAppRunningOnBackground = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
