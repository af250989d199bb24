/*
 * Declares the six lifecycle callbacks without default bodies, so an implementing class must
 * define every one; nothing here attaches it to a Lifecycle.
 */
package com.tormelin.ereader.core.kt;

import androidx.lifecycle.LifecycleOwner;

/**
 * One callback per lifecycle event, each receiving the owner that raised it.
 */
public interface ObscureDefaultLifecycleObserver {

    void onCreate(LifecycleOwner owner);

    void onStart(LifecycleOwner owner);

    void onResume(LifecycleOwner owner);

    void onPause(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);

    void onDestroy(LifecycleOwner owner);
}
