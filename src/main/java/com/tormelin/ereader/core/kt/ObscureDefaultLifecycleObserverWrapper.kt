/*
 * Adapts an ObscureDefaultLifecycleObserver to DefaultLifecycleObserver by forwarding each of the
 * six lifecycle callbacks to base with the same owner. As a data class, two wrappers around equal
 * bases compare equal.
 */
package com.tormelin.ereader.core.kt

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

data class ObscureDefaultLifecycleObserverWrapper(val base: ObscureDefaultLifecycleObserver) :
    DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        base.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        base.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        base.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        base.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        base.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        base.onDestroy(owner)
    }
}
