/*
 * Tracks whether the whole process is in the background from ProcessLifecycleOwner start and stop
 * events, writing a shared static flag; CDAppInitializer registers it.
 */
package com.tormelin.ereader.core.business

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class  CDAppProcessLifecycleObserver : DefaultLifecycleObserver {

    companion object {
        //App是否在后台
        var isProcessRunningOnBackground = false
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        isProcessRunningOnBackground = false
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        isProcessRunningOnBackground = true
    }
}
